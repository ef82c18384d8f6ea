/*
 * Checks that RingCountDownView shows itself when playStage starts a stage and hides itself again
 * when its animation-end callback runs.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingCountDownViewTest {

    @Test
    public void aStageShowsTheViewUntilItsAnimationEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RingCountDownView view = new RingCountDownView(activity, null);
        // Starting out GONE means the VISIBLE check below can only pass if playStage changed the
        // visibility.
        view.setVisibility(View.GONE);

        view.playStage(2);
        assertEquals(View.VISIBLE, view.getVisibility());

        // The callback is called directly, with null, so the test does not wait for a real
        // animation.
        view.onAnimationEnd(null);
        assertEquals(View.GONE, view.getVisibility());
    }
}
