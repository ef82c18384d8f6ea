/*
 * Keeps a fling going into the app bar after a scrolling list reaches its top. When a nested fling
 * toward the top starts while a RecyclerView is past its first item, or comes from a
 * NestedScrollView, a listener watches the list. Once the list reaches item 0 or scroll offset 0,
 * the listener replays the base behavior's fling at half the velocity, so the app bar expands as
 * well. onNestedPreScroll records the drag direction, which onNestedFling uses to fix the
 * velocity's sign. The RecyclerView and its pending listener are kept in fields so that a new
 * touch or a new fling can remove the old listener.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout后 Recyclerview 手动fling 到顶部时继续fling动画的类
 */
public class AppBarLayoutFlingBehavior extends AppBarLayout.Behavior {

    /**
     * Last NestedScrollView given a replay listener; set, not added, so each new one replaces the
     * previous one.
     */
    private NestedScrollView nestedScrollView;
    /**
     * RecyclerView that flingListener was last added to; needed so the listener can be removed
     * later.
     */
    private RecyclerView recyclerView;
    /**
     * True when the most recent nested pre-scroll had dy > 0.
     */
    private boolean scrollingDown;
    /**
     * Pending replay listener; at most one is attached at a time through this field.
     */
    private FlingScrollListener flingListener;

    public AppBarLayoutFlingBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Adds nothing to the base listener; onNestedFling subclasses it anonymously with the replay
     * logic.
     */
    private class FlingScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    }

    @Override
    public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final AppBarLayout child, MotionEvent ev) {

        // A new touch cancels a pending replay, so a fling the user interrupts does not later
        // expand the app bar.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            if (flingListener != null && recyclerView != null) {
                recyclerView.removeOnScrollListener(flingListener);


            }
        }

        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onNestedFling(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final View target, final float velocityX, float velocityY, boolean consumed) {

        // The velocity's sign is forced to match the last drag direction, e.g. velocityY = 3000
        // with scrollingDown false becomes -3000 and is treated as a fling toward the top.
        if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
            velocityY = velocityY * -1;
        }

        // Only flings toward the top (negative velocity) are deferred; other flings go straight to
        // the base behavior.
        if (target instanceof RecyclerView && velocityY < 0) {

            final RecyclerView targetRecyclerView = (RecyclerView) target;

            // true when the first attached child is not the first item of the list
            consumed = targetRecyclerView.getChildAdapterPosition(targetRecyclerView.getChildAt(0)) > 0;

            // If item 0 is already the first attached child, consumed stays false and the base
            // behavior handles the fling at once.
            if (consumed) {

                // The previous listener is dropped so only one replay can fire.
                if (flingListener != null && recyclerView != null) {
                    recyclerView.removeOnScrollListener(flingListener);


                }

                // Final copy so the anonymous listener can read the velocity later, e.g. -4000 is
                // replayed as -2000.
                final float flingVelocity = velocityY;

                flingListener = new FlingScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                        if (layoutManager instanceof LinearLayoutManager) {

                            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);


                            //检测到当前屏幕中第一个可视的item是0，或则最后一个可见的item 是0时，停止当前fling 动画
                            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
                                    || (linearLayoutManager.findFirstVisibleItemPosition() == 0 && linearLayoutManager.findLastVisibleItemPosition() == 0)
                            ) {

                                // Passing consumed as false lets the base behavior fling the app
                                // bar open with the remaining half of the velocity.
                                AppBarLayoutFlingBehavior.super.onNestedFling(coordinatorLayout, child, target,
                                        velocityX, flingVelocity / 2, false);

                                // finally remove recycler view listener
                                recyclerView.removeOnScrollListener(this);
                            }

                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

                            StaggeredGridLayoutManager staggeredGridLayoutManager = ((StaggeredGridLayoutManager) layoutManager);

                            // Passing null makes the manager allocate one entry per span; only
                            // span 0 is checked, with the same two stop conditions as the linear
                            // case.
                            int[] firstVisibleItem = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                            int[] firstCompleteVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                            int[] lastCompleteVisibleItem = staggeredGridLayoutManager.findLastVisibleItemPositions(null);

                            if (firstVisibleItem[0] == 0
                                    || (firstCompleteVisibleItem[0] == 0 && lastCompleteVisibleItem[0] == 0)) {
                                AppBarLayoutFlingBehavior.super.onNestedFling(coordinatorLayout, child, target,
                                        velocityX, flingVelocity / 2, false);

                                // finally remove recycler view listener
                                recyclerView.removeOnScrollListener(this);
                            }

                        }
                    }
                };

                // The list is remembered together with its listener so that a touch-down or a
                // later fling can remove it.
                targetRecyclerView.addOnScrollListener(flingListener);
                recyclerView = targetRecyclerView;

            }

        } else if (target instanceof NestedScrollView && velocityY < 0) {

            final float flingVelocity = velocityY;
            // The NestedScrollView path needs no position check: the listener simply waits for the
            // scroll offset to reach the top.
            nestedScrollView = (NestedScrollView) target;

            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(final NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // if we detect that nested scroll view is scrolled up
                    if (scrollY <= 0) {

                        // Same half-velocity replay as the RecyclerView path, triggered once
                        // scrollY reaches 0 or below.
                        AppBarLayoutFlingBehavior.super.onNestedFling(coordinatorLayout, child, target,
                                velocityX, flingVelocity / 2, false);
                        // finally remove nested scroll view listener
                        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
                    }
                }
            });
        }


        // The base behavior still gets the current fling, with the sign-corrected velocity and
        // consumed telling it whether the list was past its first item.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Recorded after every pre-scroll so the next onNestedFling can correct the velocity's
        // sign.
        scrollingDown = dy > 0;
    }
}
