/*
 * Drives the live-broadcast page inside a bare FragmentActivity against a MockWebServer. The
 * server's dispatcher answers from a map that each test fills, keyed by request method name,
 * before openLiveTab adds the page. One test lays out the recommended list, reads the first card's
 * title and viewer count, and follows the card's click to the live room. The other gets an empty
 * recommended answer, pages to the followed list and follows the reminders entry. Started screens
 * are read back from the host's shadow.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.LiveRoomWrapperActivity;
import com.quavovo.hsing.room.live.ui.StartedRemindActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LiveCastFragmentTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Insertion-ordered map from method name to JSON body; setUp hands it to the dispatcher while
     * it is still empty.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();
    private FragmentActivity host;
    private LiveCastFragment fragment;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3401, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        // The app is pointed at the server only after start, once its port is fixed.
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void openLiveTab() {
        // MainActivity's KTV tab holds the live page as one of its pages
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new LiveCastFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * A RecyclerView adds item views only during layout, so without this getChildAt(0) would have
     * no card to return; the exact 20000 px height leaves room for many rows.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    // The recommended live rooms are listed and a card opens the anchor's live room
    @Test
    public void recommendedRoomOpensLiveRoom() throws Exception {
        answers.put("Live.getRecommendList", "{\"response_status\":{},\"response_data\":[{\"uid\":4701,\"nick\":\"Cy\","
                + "\"anchor_info\":{\"is_live\":1,\"live_title\":\"Jazz night\",\"live_onlines\":37}}]}");
        openLiveTab();
        AppFixtures.takeRequest(server, "Live.getRecommendList");
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The answer holds a single room, yet the wait asks for more than one item, so the adapter
        // counts at least one item besides that room.
        AppFixtures.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        layOut(list);
        View card = list.getChildAt(0);
        assertEquals("Jazz night", ((TextView) card.findViewById(R.id.tv_live_room_desc)).getText().toString());
        // The value live_onlines 37 in the answer is shown as the text "37".
        assertEquals("37", ((TextView) card.findViewById(R.id.tv_live_room_num)).getText().toString());

        card.performClick();
        // Each getNextStartedActivity call removes the oldest started intent from the shadow's
        // list and returns it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LiveRoomWrapperActivity.class.getName(), started.getComponent().getClassName());
        // 4701 is the uid of the card's anchor; a missing extra would read as the default 0 and
        // fail the check.
        assertEquals(4701, started.getIntExtra("extra_anchor_uid", 0));
        assertEquals(1, started.getIntExtra("extra_from", 0));
    }

    // The followed tab offers the reminders page; an empty recommended answer shows the empty view
    @Test
    public void followedTabOffersReminders() throws Exception {
        answers.put("Live.getRecommendList", "{\"response_status\":{},\"response_data\":[]}");
        answers.put("Live.getFocusAnchors", "{\"response_status\":{},\"response_data\":[{\"uid\":4702,\"nick\":\"Di\","
                + "\"anchor_info\":{\"is_live\":0,\"live_title\":\"Off\"}}]}");
        openLiveTab();
        AppFixtures.takeRequest(server, "Live.getRecommendList");
        View empty = fragment.getView().findViewById(R.id.no_data_view);
        AppFixtures.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        View reminders = fragment.getView().findViewById(R.id.tv_started_remind);
        // While the recommended page is current, the reminders entry stays hidden, even though the
        // followed answer already lists an anchor.
        assertEquals(View.GONE, reminders.getVisibility());

        ((ViewPager) fragment.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // the followed page may have asked for its anchors before the recommended one: wait for what it shows
        AppFixtures.waitUntil(() -> reminders.getVisibility() == View.VISIBLE);

        reminders.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(StartedRemindActivity.class.getName(), started.getComponent().getClassName());
    }
}
