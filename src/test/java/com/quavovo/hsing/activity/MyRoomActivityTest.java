/*
 * Robolectric tests of the K-room entry points on LiveFragment, hosted in a bare FragmentActivity.
 * One test clicks the "mine" icon, builds MyRoomActivity from the intent that click started, and
 * checks that the two rooms from the mock answer are laid out in order. The other clicks each text
 * label in turn and compares the activity it starts with the expected page. setUp starts the
 * server with no dispatcher; the first test installs one before any screen opens.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.LiveFragment;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MyRoomActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // K-rooms -> "Mine": the user's own and followed rooms from the server are listed
    @Test
    public void mineListsMyRooms() throws Exception {
        // The canned answer has two rooms: one where user 1001 holds role 500 and one with no
        // roles, plus focus_finished set to 1.
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("KTV.GetMyRoomV3", "{\"response_status\":{},"
                + "\"response_data\":{\"rlist\":[{\"rid\":5001,\"rname\":\"My Hall\",\"roles\":[{\"uid\":\"1001\",\"role\":\"500\"}]},"
                + "{\"rid\":5002,\"rname\":\"Friends Hall\",\"roles\":[]}],\"focus_finished\":1}}")));
        // MainActivity's KTV tab holds the K-room page
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveFragment page = new LiveFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the click that
        // follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getView().findViewById(R.id.live_mine_iv).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyRoomActivity.class.getName(), started.getComponent().getClassName());

        // The intent the click started is reused unchanged, so any extras it carries reach the
        // screen under test.
        MyRoomActivity mine = Robolectric.buildActivity(MyRoomActivity.class, started).setup().get();
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        // Waits until the adapter holds at least the two rooms from the answer.
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // RecyclerView creates child rows only after measure and layout, and an exact 1080 by 4000
        // size leaves room for both rows, so child 0 and child 1 exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Rows are expected in the answer's order: the first room at child 0 and the second at
        // child 1.
        assertEquals("My Hall", ((TextView) list.getChildAt(0).findViewById(R.id.item_kroom_name_tv)).getText().toString());
        assertEquals("Friends Hall", ((TextView) list.getChildAt(1).findViewById(R.id.item_kroom_name_tv)).getText().toString());
    }

    // K-rooms: the labels under the rank, recent-visit and mine entries open the same pages as their icons
    @Test
    public void entryLabelsOpenTheirPages() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveFragment page = new LiveFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The labels and pages arrays are parallel: the i-th label must start the i-th activity
        // class.
        int[] labels = {R.id.live_rank_tv, R.id.live_visit_tv, R.id.live_mine_tv};
        Class<?>[] pages = {LiveCharmActivity.class, KRoomVisitActivity.class, MyRoomActivity.class};
        for (int i = 0; i < labels.length; i++) {
            page.getView().findViewById(labels[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only what
            // its own click started; a label that starts nothing gives null, and the assertion
            // fails on a value mismatch instead of a NullPointerException.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(pages[i].getName(), started == null ? null : started.getComponent().getClassName());
        }
    }
}
