/*
 * Drives the settings and message-settings screens against a MockWebServer that answers
 * msg.setMsgButton. Flipping a switch sends that call with oper and flag parameters. The state
 * read through MsgNotifyManager.isNotifyAllowed is expected to change only after a success reply.
 * A refused reply must leave the state as it was and close the switch's loading dialog. setUp
 * starts the server, points the app at it, signs uid 1001 in and stores 0 under
 * key_msg_notify_flag, so each test starts from the same stored flags.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.MsgNotifyManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        AppPrefs.getInstance3().putInt("key_msg_notify_flag", 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Each setting row includes a layout whose switch has the same id, so the row is found first
     * to pick the right switch.
     */
    private static CompoundButton switchOf(android.app.Activity activity, int row) {
        return activity.findViewById(row).findViewById(R.id.include_setting_switch_btn);
    }

    // Me → settings turns "show my K room" off on the server; once the server agrees the flag is kept, and
    // the message settings send their own flags. This build (neither gosing nor india) shows no language row.
    @Test
    public void settingsSwitchTheKRoomVisibilityAndMessageNotifications() throws Exception {
        // Only this call is answered; response_data 1 is the reply under which the flag is
        // expected to change.
        server.setDispatcher(AppFixtures.answers(Map.of("msg.setMsgButton",
                "{\"response_status\":{},\"response_data\":1}")));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(settings.findViewById(R.id.activity_setting_select_lang_tv).isShown());

        CompoundButton showKRoom = switchOf(settings, R.id.activity_setting_show_kroom_layout);
        assertTrue(showKRoom.isChecked());
        // setChecked alone sends the request; no click is needed.
        showKRoom.setChecked(false);
        RecordedRequest request = AppFixtures.takeRequest(server, "msg.setMsgButton");
        assertEquals("1", AppFixtures.param(request, "oper"));
        // Turning the K room row off sends oper 1 with flag 16, and flag 16 is then read back
        // through isNotifyAllowed.
        assertEquals("16", AppFixtures.param(request, "flag"));
        // The flag changes only once the reply is handled, so the test polls rather than asserting
        // at once.
        AppFixtures.waitUntil(() -> !MsgNotifyManager.getInstance().isNotifyAllowed(16));

        settings.findViewById(R.id.activity_setting_msg_notify_layout).performClick();
        Intent next = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(SettingMsgActivity.class.getName(), next.getComponent().getClassName());
        SettingMsgActivity messages = Robolectric.buildActivity(SettingMsgActivity.class, next).setup().get();
        switchOf(messages, R.id.activity_setting_msg_type_like_layout).setChecked(false);
        request = AppFixtures.takeRequest(server, "msg.setMsgButton");
        // The like switch sends flag 1. Flag 2 must stay allowed, so only the switched flag may
        // change.
        assertEquals("1", AppFixtures.param(request, "flag"));
        AppFixtures.waitUntil(() -> !MsgNotifyManager.getInstance().isNotifyAllowed(1));
        assertTrue(MsgNotifyManager.getInstance().isNotifyAllowed(2));

        // The sound switch is kept on the phone only.
        switchOf(messages, R.id.activity_setting_msg_notify_sound_layout).setChecked(false);
        // No request is awaited; the value is read from AppPrefs right after setChecked.
        assertFalse(AppPrefs.getInstance3().isRemindSound());
    }

    // A switch the server refuses keeps the old setting.
    @Test
    public void aRefusedSwitchKeepsTheOldSetting() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("msg.setMsgButton",
                "{\"response_status\":{\"code\":1,\"error\":\"busy\"}}")));
        // Read before the screen opens, so the value can be compared after the refusal; the switch
        // is flipped from whatever state it shows.
        boolean allowed = MsgNotifyManager.getInstance().isNotifyAllowed(16);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton showKRoom = switchOf(settings, R.id.activity_setting_show_kroom_layout);
        showKRoom.setChecked(!showKRoom.isChecked());
        Dialog loading = ShadowDialog.getLatestDialog();     // the switch's loading: up until the server's answer is handled
        assertTrue(loading.isShowing());
        AppFixtures.takeRequest(server, "msg.setMsgButton");
        // The loading dialog closing marks that the error reply was handled; only then is the flag
        // compared.
        AppFixtures.waitUntil(() -> !loading.isShowing());
        assertEquals(allowed, MsgNotifyManager.getInstance().isNotifyAllowed(16));
    }

    // Clearing the cache asks first, then reports the result.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void clearingTheCacheAsksThenReports() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Views are measured and placed so that the touches below land on real coordinates.
        AppFixtures.layOut(settings.getWindow().getDecorView());
        AppFixtures.touch(settings.findViewById(R.id.activity_setting_clear_cache_layout));
        Dialog ask = ShadowDialog.getLatestDialog();
        AppFixtures.layOut(ask.getWindow().getDecorView());
        AppFixtures.touch(ask.findViewById(R.id.rc_dialog_bottom_ok));
        // Either toast passes, since the test checks that a result is reported, not whether
        // clearing succeeded.
        AppFixtures.waitUntil(() -> settings.getString(R.string.cache_cleared).equals(AppFixtures.latestToast())
                || settings.getString(R.string.clear_fail).equals(AppFixtures.latestToast()));
    }
}
