/*
 * Checks that ProgressDialog shows its message and shows a progress value both on its bar and as a
 * percent label; for example, 42 puts the bar at 42 and the text at 42%.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @Test
    public void showsTheProgressAsBarAndPercentage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(activity, R.style.dialog, "Encoding");
        // show comes first so the dialog's content views exist and findViewById can return them.
        dialog.show();
        dialog.setProgress(42);
        assertEquals(42, ((ProgressBar) dialog.findViewById(R.id.progress_dialog_bar)).getProgress());
        assertEquals("42%", ((TextView) dialog.findViewById(R.id.progress_dialog_percent)).getText().toString());
        assertEquals("Encoding", ((TextView) dialog.findViewById(R.id.progress_dialog_message)).getText().toString());
    }
}
