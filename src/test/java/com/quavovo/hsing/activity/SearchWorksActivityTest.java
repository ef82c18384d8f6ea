/*
 * Robolectric tests cover the screen that searches one user's own works. open() starts it with uid
 * 1001, the signed-in user whose info setUp stores. A search starts when text is typed into
 * editText and the cancel_id menu item is selected. The tests then check the request's keyword,
 * singerUid and start, and the rows that the answer produces. Deleting is tested both from the
 * list's delete button and from the work's own page, which is reached by a row tap and built from
 * the recorded intent. Every activity controller made is kept in opened, so tearDown can take each
 * one down before the server shuts down.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.testing.DeviceMediaPlayer;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongMoreMenuTest;
import com.quavovo.hsing.utils.UserInfoManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SearchWorksActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<?>> opened = new ArrayList<>();     // destroyed after: they listen on the EventBus

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        // The stored user and the uid extra in open() both use 1001, which matches the uid of
        // every work in the answers.
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.nick = "Me";
        UserInfoManager.getInstance().updateUserInfo(me);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            // Each controller is paused, stopped and destroyed in lifecycle order.
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private SearchWorksActivity open() {
        Intent intent = new Intent(HSingApplication.getInstance(), SearchWorksActivity.class);
        // The uid extra names whose works are searched; the request's singerUid must match it.
        intent.putExtra("uid", 1001);
        // The controller is kept, not only the activity, so tearDown can finish its lifecycle.
        ActivityController<SearchWorksActivity> controller = Robolectric.buildActivity(SearchWorksActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static RecyclerView laidOut(SearchWorksActivity activity) {
        RecyclerView list = activity.findViewById(R.id.search_rv);
        // The list is laid out on every call, because rows appear only after a layout; the height
        // of 1600 leaves room for several rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    // The user searches their own works by name and deletes one that was found.
    @Test
    public void ownWorksAreSearchedAndOneIsDeleted() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "song.searchSong", "{\"response_status\":{},\"response_data\":[{\"id\":401,\"uid\":1001,\"name\":\"Moon\"}]}",
                "DeleteSong", "{\"response_status\":{},\"response_data\":true}")));
        SearchWorksActivity activity = open();
        ((EditText) activity.findViewById(R.id.editText)).setText("Moon");
        // The cancel_id item starts the search; it is passed as a RoboMenuItem straight to
        // onOptionsItemSelected.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.cancel_id));
        RecordedRequest search = AppFixtures.takeRequest(server, "song.searchSong");
        assertEquals("Moon", AppFixtures.param(search, "keyword"));
        assertEquals("1001", AppFixtures.param(search, "singerUid"));

        AppFixtures.waitUntil(() -> laidOut(activity).getChildCount() > 0
                && laidOut(activity).getChildAt(0).findViewById(R.id.song_friends_delete) != null);
        laidOut(activity).getChildAt(0).findViewById(R.id.song_friends_delete).performClick();
        // The bottom dialog's OK button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        // 401 is Moon's id, and it must be sent as sid.
        assertEquals("401", AppFixtures.param(AppFixtures.takeRequest(server, "DeleteSong"), "sid"));
        // Either the list is empty or its first row has no delete button; both mean the deleted
        // work's row is gone.
        AppFixtures.waitUntil(() -> laidOut(activity).getChildCount() == 0
                || laidOut(activity).getChildAt(0).findViewById(R.id.song_friends_delete) == null);
    }

    // The user opens the second work found from the list, deletes it on its page (More -> Delete -> Confirm) and
    // is back on the list, where that work's row is gone and the first stays
    @Test
    @Config(shadows = DeviceMediaPlayer.class)
    public void workDeletedOnItsPageLeavesTheList() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("song.searchSong", "{\"response_status\":{},\"response_data\":["
                        + "{\"id\":400,\"uid\":1001,\"name\":\"Sun\"},{\"id\":401,\"uid\":1001,\"name\":\"Moon\"}]}",
                "DeleteSong", "{\"response_status\":{},\"response_data\":true}")));
        SearchWorksActivity activity = open();
        AppFixtures.runStartedMediaService();     // the page plays its work
        ((EditText) activity.findViewById(R.id.editText)).setText("Moon");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.cancel_id));
        AppFixtures.waitUntil(() -> laidOut(activity).getChildCount() > 2);
        laidOut(activity).getChildAt(1).findViewById(R.id.song_friends_layout).performClick();
        ActivityController<FriendsSongActivity> page = Robolectric.buildActivity(FriendsSongActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        opened.add(page);
        // The title must read Moon, which shows that child 1 was the Moon work.
        AppFixtures.waitUntil(() -> AppFixtures.showsText(page.get().findViewById(R.id.activity_friends_song_title), "Moon"));
        page.get().findViewById(R.id.activity_friends_song_more).performClick();
        // pick chooses the delete item in the More menu, using the helper from that menu's test
        // class.
        FriendsSongMoreMenuTest.pick(R.id.dialog_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertEquals("401", AppFixtures.param(AppFixtures.takeRequest(server, "DeleteSong"), "sid"));
        // The page must finish and the list must drop Moon; both are polled together because both
        // follow the DeleteSong answer.
        AppFixtures.waitUntil(() -> page.get().isFinishing() && !AppFixtures.containsText(laidOut(activity), "Moon"));
        // Sun, id 400, was not deleted and stays in the list.
        assertTrue(AppFixtures.containsText(laidOut(activity), "Sun"));
    }

    // An empty search box sends nothing and asks for a name.
    @Test
    public void anEmptyKeywordSendsNoSearch() throws Exception {
        SearchWorksActivity activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.cancel_id));
        assertEquals(activity.getString(R.string.input_works_name), AppFixtures.latestToast());
        // The test waits 200 ms for a request; null means none was sent.
        assertNull(server.takeRequest(200, java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    // A further page of results is of the name searched, though the box has been edited since.
    @Test
    public void nextPageIsOfTheSearchedName() throws Exception {
        StringBuilder works = new StringBuilder();
        // Twenty works make a full page, so a further page can be asked for.
        for (int i = 0; i < 20; i++) {
            works.append(i == 0 ? "" : ",").append("{\"id\":").append(500 + i).append(",\"uid\":1001,\"name\":\"Moon\"}");
        }
        server.setDispatcher(AppFixtures.answers(Map.of("song.searchSong", "{\"response_status\":{},\"response_data\":[" + works + "]}")));
        SearchWorksActivity activity = open();
        EditText box = activity.findViewById(R.id.editText);
        box.setText("Moon");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.cancel_id));
        AppFixtures.takeRequest(server, "song.searchSong");
        // At least 20 items means the whole first page is in the adapter.
        AppFixtures.waitUntil(() -> laidOut(activity).getAdapter().getItemCount() >= 20);
        // The box is edited after the search so the test can show that paging keeps the searched
        // keyword instead of reading the box.
        box.setText("Sun");
        // onAction asks for the further page directly.
        activity.onAction();
        RecordedRequest next = AppFixtures.takeRequest(server, "song.searchSong");
        assertEquals("Moon", AppFixtures.param(next, "keyword"));
        // start is 20, the number of works already loaded.
        assertEquals("20", AppFixtures.param(next, "start"));
    }
}
