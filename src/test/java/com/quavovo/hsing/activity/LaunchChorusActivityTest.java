/*
 * Drives the chorus list screen under Robolectric against a local mock server whose dispatcher
 * answers app requests by name. It checks what the list asks the server for, that the owner can
 * delete a chorus through a confirmation dialog, and that paging another user's list opened over
 * one's own leaves no loading dialog showing. setUp points the app at the server and signs user
 * 1001 in before each test. Every activity a test opens is added to opened, so that tearDown can
 * end it before the server shuts down.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.UserInfoManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LaunchChorusActivityTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh server and an
     * empty opened list.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<?>> opened = new ArrayList<>();     // destroyed after: they listen on the EventBus

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            // Each controller is taken through pause, stop and destroy in lifecycle order, as a
            // resumed screen would be closed.
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private static RecyclerView laidOut(LaunchChorusActivity activity) {
        RecyclerView list = activity.findViewById(R.id.launch_chorus_recycler_view);
        // Measure specs of 0 mean UNSPECIFIED with no size, so the list measures to its content;
        // the layout call then gives it a fixed 480 by 1600 box so that its rows are created and
        // can be inspected.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    // The user's space → "choruses I started" lists them; the owner deletes one.
    @Test
    public void startedChorusesAreListedAndOneIsDeleted() throws Exception {
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.nick = "Me";
        UserInfoManager.getInstance().updateUserInfo(me);
        // One chorus, id 601, owned by the signed-in user 1001, is the only list entry, and the
        // delete request is answered with success.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetMySong", "{\"response_status\":{},\"response_data\":[{\"id\":601,\"uid\":1001,\"name\":\"Duet\",\"mode\":2}]}",
                "DeleteSong", "{\"response_status\":{},\"response_data\":true}")));
        Intent intent = new Intent(HSingApplication.getInstance(), LaunchChorusActivity.class);
        intent.putExtra("launch_chorus_userinfo", me);      // as the user space's chorus row does
        ActivityController<LaunchChorusActivity> controller = Robolectric.buildActivity(LaunchChorusActivity.class, intent).setup();
        opened.add(controller);
        LaunchChorusActivity activity = controller.get();
        // The first request must carry the shown user's uid and a type of 2.
        RecordedRequest load = AppFixtures.takeRequest(server, "GetMySong");
        assertEquals("1001", AppFixtures.param(load, "uid"));
        assertEquals("2", AppFixtures.param(load, "type"));

        // The list is laid out again on each poll until its first row exists with a delete button,
        // which the owner's own list offers.
        AppFixtures.waitUntil(() -> laidOut(activity).getChildCount() > 0
                && laidOut(activity).getChildAt(0).findViewById(R.id.song_friends_delete) != null);
        laidOut(activity).getChildAt(0).findViewById(R.id.song_friends_delete).performClick();
        // The delete click opens a confirmation dialog; the request is sent only after its OK
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        // The sid sent is the id of the listed chorus, 601.
        assertEquals("601", AppFixtures.param(AppFixtures.takeRequest(server, "DeleteSong"), "sid"));
        View noData = activity.findViewById(R.id.launch_no_data_view);
        // With its only chorus removed, the screen falls back to the no-data view.
        AppFixtures.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
    }

    // Another user's chorus list, opened over mine, pages on: my list leaves the loading dialog alone.
    @Test
    public void anotherUsersNextPageLeavesNoLoadingDialog() throws Exception {
        // Builds twenty entries, ids 601 to 620, all owned by 2002; the same page answers every
        // list request, so each load-more adds more rows.
        StringBuilder page = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            page.append(i > 1 ? "," : "").append("{\"id\":").append(600 + i).append(",\"uid\":2002,\"name\":\"Duet\",\"mode\":2}");
        }
        server.setDispatcher(AppFixtures.answers(Map.of("GetMySong", "{\"response_status\":{},\"response_data\":[" + page + "]}")));
        // My list is opened first and theirs on top, so both screens are alive while theirs pages
        // on.
        LaunchChorusActivity mine = open(1001);
        AppFixtures.waitUntil(() -> laidOut(mine).getChildCount() > 0);
        LaunchChorusActivity theirs = open(2002);
        AppFixtures.waitUntil(() -> laidOut(theirs).getAdapter().getItemCount() >= 20);
        int shown = laidOut(theirs).getAdapter().getItemCount();
        theirs.onAction();      // their list's load-more
        // Loading has finished once the item count grows past the first page's.
        AppFixtures.waitUntil(() -> laidOut(theirs).getAdapter().getItemCount() > shown);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the chorus list for a user known only by uid and records its controller for tearDown.
     */
    private LaunchChorusActivity open(int uid) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        Intent intent = new Intent(HSingApplication.getInstance(), LaunchChorusActivity.class);
        intent.putExtra("launch_chorus_userinfo", user);
        ActivityController<LaunchChorusActivity> controller = Robolectric.buildActivity(LaunchChorusActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }
}
