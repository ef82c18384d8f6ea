/*
 * Checks that InterceptFrameLayout lets a touch on a watched child pass and calls its watcher for
 * a touch elsewhere in the layout. The layout is built under a bar so that its window position
 * differs from its local one. Touches are sent at window coordinates through the decor view, as
 * the window would deliver them.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterceptFrameLayoutTest {

    // Below a 100 px bar, a touch on the watched view passes through and one beside it asks the watcher.
    @Test
    public void belowABarATouchOnTheWatchedViewPassesAndOneBesideItAsksTheWatcher() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT; the 100 px tall bar shifts the layout and its child down in the
        // window.
        screen.addView(new View(activity), new LinearLayout.LayoutParams(-1, 100));
        InterceptFrameLayout layout = new InterceptFrameLayout(activity, null);
        screen.addView(layout, new LinearLayout.LayoutParams(-1, -1));
        View input = new View(activity);
        layout.addView(input, new FrameLayout.LayoutParams(200, 200));
        layout.addWatchView(input);
        List<String> asked = new ArrayList<>();
        layout.setWatcher(() -> asked.add("outside"));
        activity.setContentView(screen);
        // Idling runs the layout pass, so getLocationInWindow returns real positions.
        shadowOf(Looper.getMainLooper()).idle();

        int[] at = new int[2];
        input.getLocationInWindow(at);
        // x at +50 lies inside the 200 px wide input, while x at +250 is 50 px past its right
        // edge.
        for (int x : new int[]{at[0] + 50, at[0] + 250}) {     // 20 px down into the input, then beside it
            // Only ACTION_DOWN events are sent, so the watcher must be called on the down itself.
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, at[1] + 20, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(down);
        }
        // A single entry means the touch on the input called nothing and the touch beside it
        // called the watcher once.
        assertEquals(List.of("outside"), asked);
    }
}
