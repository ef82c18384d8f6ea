/*
 * Checks AutoScrollViewPager's timed paging and its page-tap callback under Robolectric.
 * createPager attaches the pager, with a three-page adapter, to a live activity. The tests then
 * advance the main looper's clock by hand, so each interval runs without real waiting, or they
 * send a down and an up touch.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollViewPagerTest {

    /**
     * Each page is a bare View that is also its own page key, which is why isViewFromObject
     * compares by identity.
     */
    private AutoScrollViewPager createPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollViewPager pager = new AutoScrollViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        return pager;
    }

    @Test
    public void scrollsOnePageEachIntervalAndWrapsToTheFirst() {
        AutoScrollViewPager pager = createPager();
        // With a 1000 ms interval, each 1000 ms idleFor runs exactly one step; over three pages
        // the steps go to 1, then 2, then wrap to 0.
        pager.startAutoScroll(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, pager.getCurrentItem());

        // After the stop, 3000 ms more (three intervals) leave the page at 0, which shows that no
        // step stays queued.
        pager.stopAutoScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aTapReportsTheCurrentPage() {
        AutoScrollViewPager pager = createPager();
        // Jumping without animation puts the pager on page 2 before the tap, so the reported
        // position must come from the current item and not from a default of 0.
        pager.setCurrentItem(2, false);
        int[] clicked = {-1};
        pager.setOnPageClickListener((p, position) -> clicked[0] = position);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move between them, make a tap
        // and not a swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(2, clicked[0]);
    }
}
