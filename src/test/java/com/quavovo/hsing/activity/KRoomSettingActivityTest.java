package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class KRoomSettingActivityTest {

    @Before
    public void setUp() {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":1001,\"name\":\"Room A\"}", 1001);
    }

    // The owner locks the room with a generated entry password; leaving the screen hands it
    // to the room client (whose native side answers nothing here, so a network failure shows).
    @Test
    public void ownerSetsAnEntryPassword() {
        Intent intent = new Intent(HSingApplication.getInstance(), KRoomSettingActivity.class)
                .putExtra("extra_setting_type", 12)
                .putExtra("extra_permi_type", 1)
                .putExtra("extra_is_room_owner", true);
        KRoomSettingActivity activity = Robolectric.buildActivity(KRoomSettingActivity.class, intent).setup().get();

        activity.findViewById(R.id.password_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(R.id.confirm_dialog_message)).getText().toString();
        Matcher code = Pattern.compile("(\\d{4})").matcher(message);
        assertTrue(message, code.find());
        confirm.findViewById(R.id.rc_dialog_bottom_ok).performClick();

        assertEquals("changeRoomType 2 " + code.group(1), ShadowKRoomJNI.calls.get(0));
        assertEquals(HSingApplication.getResString(R.string.hsing_net_fail), AppFixtures.latestToast());
        assertTrue(activity.isFinishing());
    }

    // The mic rule screen shows the room's rule as the room holds it (a checked role is a 0
    // bit); leaving it unchanged just closes, leaving a change asks first.
    @Test
    public void micRuleAsksBeforeDroppingAChange() {
        // Admins and VIPs may take the mic: bits 1 and 2 clear.
        Intent intent = new Intent(HSingApplication.getInstance(), KRoomSettingActivity.class)
                .putExtra("extra_setting_type", 13)
                .putExtra("selected_flag", 0b1001);
        KRoomSettingActivity unchanged = Robolectric.buildActivity(KRoomSettingActivity.class, intent).setup().get();
        ViewGroup rows = unchanged.findViewById(R.id.select_item_ll);
        // Rows: admin, VIP, host, audience.
        assertTrue(rows.getChildAt(0).isSelected());
        assertTrue(rows.getChildAt(1).isSelected());
        assertFalse(rows.getChildAt(2).isSelected());
        assertFalse(rows.getChildAt(3).isSelected());
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        KRoomSettingActivity changed = Robolectric.buildActivity(KRoomSettingActivity.class, intent).setup().get();
        ((ViewGroup) changed.findViewById(R.id.select_item_ll)).getChildAt(2).findViewById(R.id.permission_total_rl).performClick();
        changed.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(changed.isFinishing());
    }

    // On the mic rule screen each role is a row; a touch on the row's name ticks that role.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTouchOnARoleTicksIt() {
        Intent intent = new Intent(HSingApplication.getInstance(), KRoomSettingActivity.class)
                .putExtra("extra_setting_type", 13)
                .putExtra("selected_flag", 0b1001);
        KRoomSettingActivity activity = Robolectric.buildActivity(KRoomSettingActivity.class, intent).setup().get();
        AppFixtures.layOut(activity.getWindow().getDecorView());
        ViewGroup host = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.select_item_ll)).getChildAt(2);
        AppFixtures.touch(AppFixtures.textView(host, activity.getString(R.string.kroom_host)));
        assertTrue(host.isSelected());
    }
}
