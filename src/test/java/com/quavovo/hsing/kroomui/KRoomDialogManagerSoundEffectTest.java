package com.quavovo.hsing.kroomui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.PlayerValueListener;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.views.LoadingDialog2;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KRoomDialogManagerSoundEffectTest {
    /** What the singer's recorder would be told (the mic's top bar hands these on to the audio recorder). */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() {
        AppFixtures.forgetEventListeners();
        AppFixtures.allowClicks();
        HSingApplication.activityCount = 1;
        AppFixtures.signIn(1001, "tok");
        AppFixtures.dropSingleton(KRoomDialogManager.class, "instance");     // no dialogs from an earlier room
    }

    @After
    public void tearDown() {
        AppFixtures.allowClicks();
        LoadingDialog2.dismissLoading();
    }

    // The singer on the mic opens the sound panel from the top bar, raises the key twice, lowers it
    // once and resets: each step goes to the recorder's listener, and the key label follows.
    @Test
    public void singerShiftsTheKeyAndResets() {
        Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlayerValueListener recorder = new PlayerValueListener() {
            @Override public void onPosition(int position) { told.add("key " + position); }
            @Override public void onVolume(float volume) { told.add("voice " + volume); }
            @Override public void onSpeed(float speed) { told.add("music " + speed); }
            @Override public void onReset() { told.add("reset"); }
        };
        KRoomDialogManager.getInstance().showBeautyPanel(recorder, (index, success) -> told.add("effect " + index));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());

        panel.findViewById(R.id.dialog_kroom_effect_key_up).performClick();
        panel.findViewById(R.id.dialog_kroom_effect_key_up).performClick();
        panel.findViewById(R.id.dialog_kroom_effect_key_dn).performClick();
        assertEquals("+1", ((TextView) panel.findViewById(R.id.dialog_kroom_effect_key_tv)).getText().toString());
        panel.findViewById(R.id.dialog_kroom_effect_reset).performClick();
        assertEquals(List.of("key 1", "key 2", "key 1", "reset"), told.subList(0, 4));
        assertEquals("0", ((TextView) panel.findViewById(R.id.dialog_kroom_effect_key_tv)).getText().toString());
    }
}
