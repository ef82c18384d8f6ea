/*
 * Checks that calling PanelSurfaceView.startPlayback twice leaves one worker thread. It counts
 * live threads that have a frame from any nested or anonymous class of the view, whose names start
 * with the view's class name and a dollar sign.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PanelSurfaceViewTest {

    @Test
    public void startingAgainLeavesOneSlideshowWorker() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanelSurfaceView view = new PanelSurfaceView(activity, null);
        try {
            view.startPlayback();
            view.startPlayback();
            // 300 ms of real time gives both starts a chance to run before the count.
            Thread.sleep(300);
            assertEquals(1, Thread.getAllStackTraces().values().stream()
                    .filter(stack -> Arrays.stream(stack).anyMatch(
                            frame -> frame.getClassName().startsWith(PanelSurfaceView.class.getName() + "$")))
                    .count());
        } finally {
            // stopPlayback is in finally, so it runs whether the assert passes or fails.
            view.stopPlayback();
        }
    }
}
