/*
 * Makes a RecyclerView snap one page at a time. onScrolled adds up scroll offsets, and a
 * touch-down stores the offset at that moment as the start. When scrolling goes idle, or a fling
 * arrives, a target page is worked out from the start page and the direction, and scrollBy is
 * animated to that offset over 300 ms. When the animation ends, the resulting page goes to
 * OnPageChangeListener. attachToRecyclerView must run before anything else, because every listener
 * reads recyclerView. A page is itemWidth wide when that is set and the view's width otherwise,
 * and in right-to-left languages horizontal offsets are negative.
 */
package com.quavovo.hsing.ui.songbook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.utils.UrlConfig;

/**
 * NULL stands for a layout manager that scrolls neither way; snapping is then turned off in both
 * the idle and fling paths.
 */
enum Orientation {
    /**
     * 水平
     */
    HORIZONTAL,
    /**
     * 垂直
     */
    VERTICAL,
    /**
     * 无
     */
    NULL;
}

public class PagingScrollHelper {
    /**
     * Used only when itemWidth is set, so that the last, possibly shorter page counts as reached.
     */
    private int pageCount;
    /**
     * Zero means a page is as wide as the RecyclerView.
     */
    private int itemWidth;
    RecyclerView recyclerView = null;
    /**
     * One instance each; ScrollListener calls flingListener.onFling directly so that a drag ending
     * without a fling reuses the same snapping code.
     */
    private ScrollListener scrollListener = new ScrollListener();
    private FlingListener flingListener = new FlingListener();
    /**
     * Running sums of onScrolled deltas, which include scrolls made by the snap animator; they
     * match the real offset only if tracking starts with the list at its origin.
     */
    private int scrollY = 0;
    private int scrollX = 0;
    /**
     * Copies of scrollX and scrollY taken at ACTION_DOWN; start pages and drag distances are
     * measured from them.
     */
    int touchY = 0;
    int touchX = 0;
    Orientation orientation = Orientation.HORIZONTAL;
    /**
     * Created on the first fling and reused afterwards; its listeners read the live fields, so
     * later flings only supply new values.
     */
    ValueAnimator animator = null;
    private TouchListener touchListener = new TouchListener();
    /**
     * Null means no page notifications are sent.
     */
    OnPageChangeListener listener;

    /**
     * 获取当前显示得页面
     *
     * @return
     */
    private int getCurrentPage() {
        // Example with itemWidth 1000, pageCount 4, touchX 1500 and scrollX 2500: p = 2, and since
        // 1500 is not a multiple of 1000 and p == 4 - 2, page 3 is returned. Math.abs lets the
        // negative offsets of right-to-left layouts divide the same way.
        int p;
        if (orientation == Orientation.VERTICAL) {
            p = scrollY / recyclerView.getHeight();
        } else {
            if (itemWidth == 0) {
                p = Math.abs(scrollX) / recyclerView.getWidth();
            } else {
                p = Math.abs(scrollX) / itemWidth;
            }
            // Without a page count or an item width, the last-page adjustment is skipped.
            if (pageCount == 0 || itemWidth == 0) {
                return p;
            }
            if (Math.abs(touchX) % itemWidth == 0) {
                return p;
            } else {
                if (p == pageCount - 2) {
                    return ++p;
                } else {
                    return p;
                }
            }
        }
        return p;
    }

    /**
     * 获取开始得页面
     *
     * @return
     */
    private int getStartPage() {
        // This uses the same rule as getCurrentPage but applies it to the touch-down offset. E.g.
        // in right-to-left mode with touchX -2300, itemWidth 1000 and pageCount 4: p = 2, then
        // 2300 % 1000 != 0 and p == 2, so the start page is 3.
        int p;
        if (orientation == Orientation.VERTICAL) {
            p = touchY / recyclerView.getHeight();
        } else {
            if (itemWidth == 0) {
                p = Math.abs(touchX) / recyclerView.getWidth();
            } else {
                p = Math.abs(touchX) / itemWidth;
            }
            if (pageCount != 0 && itemWidth != 0 && Math.abs(touchX) % itemWidth != 0
                    && p == pageCount - 2) {
                p++;
            }
        }
        // Logged at error level on every call, which means once per snap.
        Log.e("pagingScrollHelper",
                "maxPage:" + pageCount + " startX:" + touchX + " itemWidth:" + itemWidth + "   p:"
                + p);
        return p;
    }

    /**
     * 设置行宽
     *
     * @param w
     */
    public void setItemWidth(int w) {
        itemWidth = w;
    }

    /**
     * 设置页数
     *
     * @param w
     */
    public void setPageCount(int w) {
        pageCount = w;
    }

    /**
     * 监听
     *
     * @param recycleView
     */
    public void attachToRecyclerView(RecyclerView recycleView) {
        if (recycleView == null) {
            throw new IllegalArgumentException("recycleView must be not null");
        }

        this.recyclerView = recycleView;
        // The set-style calls replace whatever fling, scroll and touch listeners were installed
        // the same way before.
        recycleView.setOnFlingListener(flingListener);
        recycleView.setOnScrollListener(scrollListener);
        recycleView.setOnTouchListener(touchListener);

        // The orientation comes from the layout manager, so that manager must be set before
        // attaching; otherwise the default HORIZONTAL stays.
        updateOrientation();
    }

    /**
     * 从LayoutManager 里面获取方向
     */
    public void updateOrientation() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // A manager that can scroll both ways is treated as vertical.
            if (layoutManager.canScrollVertically()) {
                orientation = Orientation.VERTICAL;
            } else if (layoutManager.canScrollHorizontally()) {
                orientation = Orientation.HORIZONTAL;
            } else {
                orientation = Orientation.NULL;
            }
            // Any running snap is stopped and the offsets reset to 0, because they are running
            // sums that have to restart from the list's origin.
            if (animator != null) {
                animator.cancel();
            }
            touchX = touchY = scrollX = scrollY = 0;
        }
    }

    /**
     * Scroll监听
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Handles drags that end without a fling: once motion stops, the drag distance from
            // the touch-down offset decides whether to move one page or return to the start page.
            if (RecyclerView.SCROLL_STATE_IDLE == newState
                    && orientation != Orientation.NULL
            ) {
                int dy = Math.abs(scrollY - touchY);
                int dx = Math.abs(scrollX - touchX);
                // In horizontal mode, a drag that moved further vertically than horizontally takes
                // this branch instead of starting a snap.
                if (dy > dx && orientation != Orientation.VERTICAL) {
                    recyclerView.scrollTo(0, scrollY);
                } else {
                    boolean next;
                    int dis;
                    if (orientation == Orientation.VERTICAL) {
                        next = dy > recyclerView.getHeight() / 2;
                        // ±1000 is not a real velocity; onFling looks only at its sign.
                        dis = next ? scrollY - touchY < 0 ? -1000 : 1000 : 0;
                        flingListener.onFling(0, dis);
                    } else {
                        int flagWidth;
                        if (itemWidth == 0) {
                            next = dx > recyclerView.getWidth() / 2;
                            flagWidth = recyclerView.getWidth();
                        } else {
                            // Example with itemWidth 1000 and touchX 0: scrollX 600 gives dx 600 >
                            // 500, so dis is 1000 and the list snaps to page 1; scrollX 400 gives
                            // dis 0, and onFling(0, 0) passes its 0 <= 0 check and snaps back to
                            // page 0.
                            next = dx > itemWidth / 2;
                            flagWidth = itemWidth;
                        }
                        dis = next ? (scrollX - touchX < 0 ? -flagWidth : flagWidth) : 0;
                        flingListener.onFling(dis, 0);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Also counts the scrollBy calls the animator makes, which is how each animation frame
            // knows how far it still has to go.
            scrollY += dy;
            scrollX += dx;
        }

    }

    /**
     * 惯性滑动时按页停靠
     */
    public class FlingListener extends RecyclerView.OnFlingListener {
        /**
         * Returns true to consume the fling, so RecyclerView runs no inertia of its own. In
         * horizontal mode it only handles flings where the vertical speed is at most the
         * horizontal speed.
         */
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Vertical mode accepts every fling; horizontal mode ignores flings that are mostly
            // vertical, returning false for them.
            if (orientation != Orientation.NULL && (orientation == Orientation.VERTICAL
                    || Math.abs(velocityY) <= Math.abs(velocityX))) {
                // The target is relative to the page at touch-down, not the current offset, so one
                // gesture moves at most one page; a zero velocity keeps the start page.
                int page = getStartPage();
                int finalX;
                int startX;
                if (orientation == Orientation.VERTICAL) {
                    startX = scrollY;
                    if (velocityY < 0) {
                        page--;
                    } else if (velocityY > 0) {
                        page++;
                    }
                    finalX = page * recyclerView.getHeight();
                } else {
                    startX = scrollX;
                    if (velocityX < 0) {
                        // Right-to-left offsets grow more negative as pages advance, so the sign
                        // of the velocity maps to the opposite page step.
                        if (UrlConfig.isRtlLanguage()) {
                            page++;
                        } else {
                            page--;
                        }
                    } else if (velocityX > 0) {
                        if (!UrlConfig.isRtlLanguage()) {
                            page++;
                        } else {
                            page--;
                        }
                    }
                    // Example: page 2 with itemWidth 1000 gives finalX 2000 left-to-right and
                    // -2000 right-to-left.
                    if (itemWidth != 0) {
                        if (!UrlConfig.isRtlLanguage()) {
                            finalX = page * itemWidth;
                        } else {
                            finalX = -page * itemWidth;
                        }
                    } else {
                        if (!UrlConfig.isRtlLanguage()) {
                            finalX = page * recyclerView.getWidth();
                        } else {
                            finalX = -page * recyclerView.getWidth();
                        }
                    }
                }
                // 不越过起始位置，从右到左布局时方向相反
                if (UrlConfig.isRtlLanguage()) {
                    // Example: left-to-right, flinging back from page 0 gives page -1 and finalX
                    // -1000, which is clamped to 0; only the start edge is clamped here.
                    if (finalX > 0) {
                        finalX = 0;
                    }
                } else {
                    if (finalX < 0) {
                        finalX = 0;
                    }
                }
                //判断是否要停靠到指定位置

                if (animator == null) {
                    animator = new ValueAnimator();
                    animator = ValueAnimator.ofInt(startX, finalX);
                    animator.setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame scrolls by the gap between the animated value and the
                            // tracked offset instead of a fixed step, so skipped frames do not
                            // leave the list off target.
                            int value = (Integer) animation.getAnimatedValue();

                            if (orientation == Orientation.VERTICAL) {
                                int oldScrollY = scrollY;
                                int dy = value - oldScrollY;
                                recyclerView.scrollBy(0, dy);
                            } else {
                                int oldScrollX = scrollX;
                                int dx = value - oldScrollX;
                                recyclerView.scrollBy(dx, 0);
                            }
                        }
                    });

                    animator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Android also calls this after cancel(), so a snap interrupted by a
                            // new fling reports the page at the offset where it stopped.
                            if (listener != null) {
                                listener.onPageSelected(getCurrentPage());
                            }
                        }
                    });
                } else {
                    // Cancelled before new values are set, so the restarted animation begins at
                    // the current offset.
                    animator.cancel();
                    animator.setIntValues(startX, finalX);
                }
                animator.start();

                return true;
            }
            return false;
        }
    }

    /**
     * Receives a zero-based page index worked out by getCurrentPage.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int page);
    }

    public class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is recorded; returning false lets RecyclerView handle every touch
            // event as usual.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchY = scrollY;//记录按下时候的坐标
                touchX = scrollX;
            }

            return false;
        }
    }
}
