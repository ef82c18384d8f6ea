/*
 * Tests the reminders screen for followed anchors against a MockWebServer. setUp answers
 * Live.getFocusAnchors with two anchors, Ann with tips_status 1 and Bo with 0. It waits for the
 * list to become visible and lays it out so both rows exist as child views. Each test then taps
 * one row's switch as a finger would and reads the Live.setTipsConf request, and a refused answer
 * must put the switch back.
 */
package com.quavovo.hsing.room.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StartedRemindActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    /**
     * Shared by the helpers, which read rows by child index after layOut has run.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3301, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        // This is put before the activity is built, so the screen's first request already finds
        // its answer.
        answers.put("Live.getFocusAnchors", "{\"response_status\":{},\"response_data\":["
                + "{\"uid\":4601,\"nick\":\"Ann\",\"anchor_info\":{\"live_title\":\"Morning\",\"tips_status\":1}},"
                + "{\"uid\":4602,\"nick\":\"Bo\",\"anchor_info\":{\"live_title\":\"Night\",\"tips_status\":0}}]}");
        // the live tab's "reminders" entry starts the screen without extras
        StartedRemindActivity activity = Robolectric.buildActivity(StartedRemindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartedRemindActivity.class)).setup().get();
        list = activity.findViewById(R.id.rv_live_room_search);
        AppFixtures.takeRequest(server, "Live.getFocusAnchors");
        AppFixtures.waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // A RecyclerView makes its row views only during layout, so switchOf would find no
        // children without this.
        layOut();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void layOut() {
        // A height of 20000 px leaves room for both rows, so child index 0 is Ann and index 1 is
        // Bo.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private SwitchButton switchOf(int row) {
        return list.getChildAt(row).findViewById(R.id.switch_button_remind);
    }

    private void toggleByHand(SwitchButton button) {
        // The click happens while the button reports itself pressed, as it does under a real
        // touch.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    // Followed anchors are listed with their reminder state; switching one on is sent to the server
    @Test
    public void switchesReminderOn() throws Exception {
        assertTrue(switchOf(0).isChecked());
        assertFalse(switchOf(1).isChecked());
        // Added after setUp, and still answered, because the map is read when the request arrives.
        answers.put("Live.setTipsConf", "{\"response_status\":{},\"response_data\":true}");

        toggleByHand(switchOf(1));

        RecordedRequest request = AppFixtures.takeRequest(server, "Live.setTipsConf");
        // Bo's uid, and status 1 because his switch went from off to on.
        assertEquals("4602", AppFixtures.param(request, "anchor"));
        assertEquals("1", AppFixtures.param(request, "status"));
    }

    // A refused change shows the network tip and the switch goes back
    @Test
    public void refusedChangeIsUndone() throws Exception {
        answers.put("Live.setTipsConf", "{\"response_status\":{\"code\":401,\"error\":\"Not allowed\"}}");

        toggleByHand(switchOf(0));

        // Ann's switch went from on to off, so the request asks for status 0.
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "Live.setTipsConf"), "status"));
        String tip = RuntimeEnvironment.getApplication().getString(R.string.net_is_invalid_tip);
        AppFixtures.waitUntil(() -> tip.equals(AppFixtures.latestToast()));
        // Lays the list out again so the reverted state is bound to the row before it is read.
        layOut();
        assertTrue(switchOf(0).isChecked());
    }
}
