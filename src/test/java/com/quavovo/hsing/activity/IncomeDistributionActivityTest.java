/*
 * Tests the screen where a room's owner sets the share of income that goes to hosts, inside a room
 * entered through the KRoom JNI shadow. setUp enters room 5001, owned by the signed-in user 1001,
 * so the screen sends rid 5001 and treats the user as owner. The answers map starts with 30
 * percent from RoomHost.Info and an accepted setter; a test may replace the setter before opening
 * the screen. open keeps the ActivityController so that tearDown can pause, stop and destroy the
 * screen. A tap on the ratio row opens a dialog whose confirm sends the new value.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class IncomeDistributionActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Map.of is immutable, so it is copied into a HashMap because a test replaces the setter's
     * answer.
     */
    private final Map<String, String> answers = new HashMap<>(Map.of(
            "RoomHost.Info", "{\"response_status\":{},\"response_data\":{\"ratio\":30,\"host_apply_on\":1}}",
            "RoomHost.setRoomHostRatio", "{\"response_status\":{},\"response_data\":{}}"));
    /**
     * Stays null until open runs. tearDown checks for that so a test that never opened the screen
     * skips destroying it.
     */
    private ActivityController<IncomeDistributionActivity> screen;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.allowClicks();
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":1001,\"name\":\"Room A\"}", 1001);
    }

    @After
    public void tearDown() throws Exception {
        AppFixtures.allowClicks();
        // The screen leaves the event bus when it goes.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.shutdown();
    }

    private IncomeDistributionActivity open() {
        screen = Robolectric.buildActivity(IncomeDistributionActivity.class).setup();
        return screen.get();
    }

    // The owner sees the hosts' income share and sets a new one (the percent field caps at 100).
    @Test
    public void ownerSetsTheHostsIncomeShare() throws Exception {
        IncomeDistributionActivity activity = open();
        assertEquals("5001", AppFixtures.param(AppFixtures.takeRequest(server, "RoomHost.Info"), "rid"));
        TextView value = activity.findViewById(R.id.tv_ratio_value);
        // The ratio 30 from RoomHost.Info is shown with a percent sign.
        AppFixtures.waitUntil(() -> "30%".equals(value.getText().toString()));

        activity.findViewById(R.id.cl_ratio).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dialog_ring_set_et);
        assertEquals("30", input.getText().toString());
        // 150 is over the cap, so the field holds it at 100 and ratio 100 is what gets sent.
        input.setText("150");
        dialog.findViewById(R.id.dialog_ring_set_confirm).performClick();
        RecordedRequest set = AppFixtures.takeRequest(server, "RoomHost.setRoomHostRatio");
        assertEquals("100", AppFixtures.param(set, "ratio"));
        assertEquals("5001", AppFixtures.param(set, "rid"));
        // A successful change is confirmed and the share asked for again.
        AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.setting_success).equals(AppFixtures.latestToast()));
        // After the success the screen asks for the share again, as a second RoomHost.Info
        // request.
        AppFixtures.takeRequest(server, "RoomHost.Info");
    }

    // A change the server refuses is not kept: the share shown and offered again is the saved one.
    @Test
    public void aRefusedShareGoesBackToTheSavedOne() throws Exception {
        // A nonzero code refuses the change.
        answers.put("RoomHost.setRoomHostRatio", "{\"response_status\":{\"code\":1,\"msg\":\"refused\"}}");
        IncomeDistributionActivity activity = open();
        TextView value = activity.findViewById(R.id.tv_ratio_value);
        AppFixtures.waitUntil(() -> "30%".equals(value.getText().toString()));

        activity.findViewById(R.id.cl_ratio).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_ring_set_et)).setText("50");
        dialog.findViewById(R.id.dialog_ring_set_confirm).performClick();
        AppFixtures.takeRequest(server, "RoomHost.setRoomHostRatio");
        // After the refusal the value goes back to the saved 30%, not the 50 that was typed.
        AppFixtures.waitUntil(() -> "30%".equals(value.getText().toString()));
        activity.findViewById(R.id.cl_ratio).performClick();
        // Opened again, the dialog starts from the saved 30.
        assertEquals("30", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ring_set_et)).getText().toString());
    }
}
