/*
 * Checks BaseDialog's showDialog toggle and its release of listeners, and that show does nothing
 * for an activity that is finishing.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void showDialogShowsOrDismissesAndReleaseDropsTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDialog dialog = new BaseDialog(activity);
        boolean[] dismissed = {false};
        dialog.setOnDismissListener(d -> dismissed[0] = true);

        dialog.showDialog(true);
        assertTrue(dialog.isShowing());
        dialog.showDialog(false);
        // Dialog dismiss listeners are posted to the main looper, so it has to be idled before the
        // flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(dismissed[0]);

        dismissed[0] = false;
        dialog.showDialog(true);
        // After release, dismiss still closes the dialog, but the listener set earlier is no
        // longer called.
        dialog.release();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dismissed[0]);
    }

    @Test
    public void showOnAFinishingActivityShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDialog dialog = new BaseDialog(activity);
        // The activity is marked as finishing but not destroyed, so this case exercises the
        // finishing check in show itself.
        activity.finish();
        dialog.show();
        assertFalse(dialog.isShowing());
    }
}
