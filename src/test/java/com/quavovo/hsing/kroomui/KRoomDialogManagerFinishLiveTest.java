package com.quavovo.hsing.kroomui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import JNI.pack.KRadioJNI;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KRoomDialogManagerFinishLiveTest.RadioClient.class)
public class KRoomDialogManagerFinishLiveTest {
    /** Counts the end-of-live requests that the app hands to the radio client's native bridge, which sends nothing here. */
    @Implements(KRadioJNI.class)
    public static class RadioClient {
        static int finished;

        @Implementation
        protected static boolean finishLive() {
            finished++;
            return false;
        }
    }

    // The host on the mic taps close on the radio bar and confirms: the broadcast's end goes to the radio client
    @Test
    public void hostConfirmsTheEndOfTheBroadcast() {
        AppFixtures.signIn(4001, "tok");
        HSingApplication.activityCount = 1;
        RadioClient.finished = 0;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // what the radio bar's close button asks of the room's dialogs for the user on the mic
        KRoomDialogManager.getInstance().showFinishLiveConfirm();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(activity.getString(R.string.confirm_finish_live), ((TextView) confirm.findViewById(R.id.confirm_dialog_message)).getText().toString());

        confirm.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertEquals(1, RadioClient.finished);
        assertFalse(confirm.isShowing());
    }
}
