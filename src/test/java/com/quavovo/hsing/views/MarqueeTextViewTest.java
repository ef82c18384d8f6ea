/*
 * Checks that a MarqueeTextView removed from its parent and added back at once keeps a single
 * scrolling thread. After real sleeps that give the threads time to start, the test counts live
 * threads whose stacks include the view's run method.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MarqueeTextViewTest {

    // Detached and attached again at once, as a recycled row is, the view scrolls on one thread, not two.
    @Test
    public void reattachedAtOnceItScrollsOnOneThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout row = new FrameLayout(activity);
        activity.setContentView(row);
        MarqueeTextView marquee = new MarqueeTextView(activity, null);
        row.addView(marquee);
        // These are real sleeps, not the looper clock, because the scrolling runs on its own
        // thread.
        Thread.sleep(50);
        row.removeView(marquee);
        row.addView(marquee);
        Thread.sleep(200);
        // A thread counts once if any frame in its stack is MarqueeTextView.run, so a worker left
        // over from the first attach would raise the count to 2.
        long scrolling = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(MarqueeTextView.class.getName()) && f.getMethodName().equals("run"))).count();
        // The view is detached before the assert, so this step runs whether or not the count
        // matches.
        row.removeView(marquee);
        assertEquals(1, scrolling);
    }
}
