package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.session.SessionCommentActivity;
import com.quavovo.hsing.ui.session.SessionHiActivity;
import com.quavovo.hsing.ui.session.SessionManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NewMsgListFragmentTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("notice.checkNotice",
                "{\"response_status\":{},\"response_data\":{\"count\":0,\"time\":1700000000}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        // What the process start does on a device: the Facebook SDK's init provider (MainActivity's pages share).
        FacebookSdk.setApplicationId("000000");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.valtemex.hsing.FacebookInitProvider");
        // Frames run only when a test lets time pass: the home page's guide bubble bounces forever, and idling
        // through its frames would never end.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);     // the next test's frames run again
        server.shutdown();
    }

    /** The list position of the row that shows the text, or -1. */
    private static int rowShowing(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            if (AppFixtures.containsText(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** A touch on the row's last message, on the tab laid out at 1080 x 1920 and scrolled to the row. */
    private static Intent touchRow(MainActivity activity, ListView list, int position) {
        list.setSelection(position);
        AppFixtures.layOut(activity.getWindow().getDecorView());
        AppFixtures.touch(list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.msg_list_item_action));
        return shadowOf(activity).getNextStartedActivity();
    }

    // The Messages tab lists the stored conversations: a stranger's chat is summed up in the "hi" row, which
    // opens the strangers page, a chat the user started opens that chat; the comment notices go to the header, which
    // opens the comment page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void messageCentreListsSessionsAndOpensThem() throws Exception {
        HSingApplication app = HSingApplication.getInstance();
        SessionManager sessions = SessionManager.getInstance(app);
        sessions.addSession(35, "Bob", 2002, 1000L, "hello", 2002, true, 0);
        sessions.addSession(101, "Ann", 3003, 2000L, "nice song", 3003, true, 0);
        sessions.addSession(35, "Cid", 4004, 3000L, "bye for now", 1001, true, 0);     // a chat the user started

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onTabClick(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NewMsgListFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewMsgListFragment) {
                fragment = (NewMsgListFragment) f;
            }
        }
        ListView list = fragment.getView().findViewById(R.id.listview);
        // the rows are bound, and the users' infos that each load then fetches have come back (the list's last
        // change, which hides the empty view): a change between a finger's down and up drops the tap
        View empty = fragment.getView().findViewById(R.id.empty);
        AppFixtures.waitUntil(() -> rowShowing(list, "Bob: hello") > 0 && empty.getVisibility() == View.GONE);
        assertEquals(-1, rowShowing(list, "nice song"));
        // the start floods the request pool: a request that it turns away is handed in again 2 s later
        RecordedRequest notices = AppFixtures.takeRequest(server, "notice.checkNotice", Duration.ofMillis(200));
        assertEquals("0", AppFixtures.param(notices, "time"));

        SessionItem hi = null;
        for (SessionItem row : SessionDatabase.getInstance(app).getNormalSessions()) {
            if (row.mType == SessionDatabase.TYPE_HI) {
                hi = row;
            }
        }
        Intent opened = touchRow(activity, list, rowShowing(list, "Bob: hello"));
        assertEquals(SessionHiActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(hi.mId, opened.getIntExtra("extra_session_id", 0));

        opened = touchRow(activity, list, rowShowing(list, "bye for now"));
        assertEquals(PrivateChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4004, opened.getIntExtra("opposite_uid", 0));

        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.msg_talk).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionCommentActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getIntExtra("extra_session_id", 0) > 0);
    }

    // The strangers page lists the hi conversations themselves; a row opens the chat with that user.
    @Test
    public void strangersPageOpensTheChat() {
        SessionManager.getInstance(HSingApplication.getInstance()).addSession(35, "Bob", 2002, 1000L, "hello", 2002, true, 0);
        SessionHiActivity activity = Robolectric.buildActivity(SessionHiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SessionHiActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        AppFixtures.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2002, opened.getIntExtra("opposite_uid", 0));
    }
}
