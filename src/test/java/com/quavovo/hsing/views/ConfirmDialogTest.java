/*
 * Checks ConfirmDialog's two buttons and its count-down. Each listener gets the clicked button's
 * view id as which. Buttons dismiss the dialog unless auto-dismiss is off. A count-down reports
 * every remaining second to its listener and then closes the dialog.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private ConfirmDialog createDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new ConfirmDialog(activity);
    }

    @Test
    public void buttonsCallTheirListenersWithTheButtonIdAndDismiss() {
        ConfirmDialog dialog = createDialog();
        List<Integer> clicks = new ArrayList<>();
        // Both listeners add to one list, so the order of ids in it shows which button fired and
        // in what order.
        dialog.setPositiveButton("OK", (handle, which) -> clicks.add(which));
        dialog.setNegativeButton("No", (handle, which) -> clicks.add(which));
        dialog.show();
        dialog.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.rc_dialog_bottom_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(R.id.rc_dialog_bottom_ok, R.id.rc_dialog_bottom_cancel), clicks);

        // With auto-dismiss off only a listener closes it.
        dialog.setAutoDismiss(false);
        // show after a dismiss reopens the same dialog, so the listeners set above still apply.
        dialog.show();
        dialog.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void countDownReportsEachSecondDownToZeroAndDismisses() {
        ConfirmDialog dialog = createDialog();
        List<Integer> seconds = new ArrayList<>();
        // Four reports, 3, 2, 1 and 0, fit within 3500 ms only if the first comes at show and one
        // follows each second; the last 500 ms gives the 0 tick at 3000 ms some margin.
        dialog.setCountDown(3);
        dialog.setCountDownListener(seconds::add);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(List.of(3, 2, 1, 0), seconds);
        assertFalse(dialog.isShowing());
    }
}
