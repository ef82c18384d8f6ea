/*
 * Wraps a ViewPager2 child and, in onInterceptTouchEvent, keeps asking the parent not to intercept
 * drags along the pager's orientation, except when the drag goes past the first or last page or
 * runs mostly across that orientation, when the parent may take over. ACTION_DOWN records the
 * start point in lastDownX and lastDownY, from which every later move is measured, and up or
 * cancel hands interception back to the parent. The pager is found in onFinishInflate and must be
 * a direct child.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ViewPager2Container extends RelativeLayout {
    /**
     * Only set to true by the constructor; on ACTION_DOWN the parent is asked to stay out only
     * when this is false.
     */
    private boolean interceptEnabled;
    private int lastDownX;
    private int lastDownY;
    private ViewPager2 viewPager;

    // Lets the parent take over a horizontal drag only past the first or last page.
    private final void handleHorizontalScroll(int x, int dx, int dy) {
        ViewPager2 pager = this.viewPager;
        RecyclerView.Adapter adapter = null;
        if ((pager != null ? pager.getAdapter() : null) == null) {
            return;
        }
        // A drag with dx equal to dy leaves the earlier request unchanged.
        if (dx > dy) {
            Integer currentItem;
            ViewPager2 currentPager = this.viewPager;
            if (currentPager != null) {
                currentItem = Integer.valueOf(currentPager.getCurrentItem());
            } else {
                currentItem = null;
            }
            ViewPager2 adapterPager = this.viewPager;
            if (adapterPager != null) {
                adapter = adapterPager.getAdapter();
            }
            int itemCount = adapter.getItemCount();
            // On the first page a rightward drag frees the parent; otherwise the parent is kept
            // out unless this is the last page and the drag goes left. E.g. with 5 pages on page
            // 4, moving from x 300 to 250 gives -50, so the argument is false and the parent may
            // intercept.
            if (currentItem == null || currentItem.intValue() != 0 || x - this.lastDownX <= 0) {
                getParent().requestDisallowInterceptTouchEvent(currentItem == null || currentItem.intValue() != itemCount - 1 || x - this.lastDownX >= 0);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (dy > dx) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    // Lets the parent take over a vertical drag only past the first or last page.
    private final void handleVerticalScroll(int y, int dx, int dy) {
        ViewPager2 pager = this.viewPager;
        RecyclerView.Adapter adapter = null;
        if ((pager != null ? pager.getAdapter() : null) == null) {
            return;
        }
        Integer currentItem;
        ViewPager2 currentPager = this.viewPager;
        if (currentPager != null) {
            currentItem = Integer.valueOf(currentPager.getCurrentItem());
        } else {
            currentItem = null;
        }
        ViewPager2 adapterPager = this.viewPager;
        if (adapterPager != null) {
            adapter = adapterPager.getAdapter();
        }
        int itemCount = adapter.getItemCount();
        if (dy > dx) {
            // Same rule on the y axis: a downward drag on the first page, or an upward drag on the
            // last, lets the parent intercept.
            if (currentItem == null || currentItem.intValue() != 0 || y - this.lastDownY <= 0) {
                getParent().requestDisallowInterceptTouchEvent(currentItem == null || currentItem.intValue() != itemCount - 1 || y - this.lastDownY >= 0);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (dx > dy) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are checked and the first ViewPager2 wins; the layout editor is
        // exempt from the exception so previews still render.
        int childCount = getChildCount();
        int index = 0;
        while (true) {
            if (index >= childCount) {
                break;
            }
            View childAt = getChildAt(index);
            if (childAt instanceof ViewPager2) {
                this.viewPager = (ViewPager2) childAt;
                break;
            }
            index++;
        }
        if (this.viewPager == null && !isInEditMode()) {
            throw new IllegalStateException("The root child of ViewPager2Container must contains a ViewPager2");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        boolean skipHandling;
        ViewPager2 pager = this.viewPager;
        // Handling is skipped when pager.isUserInputEnabled() is false or the adapter has one item
        // or fewer. With no adapter, handling goes on, and the scroll handlers return early.
        if (pager.isUserInputEnabled()) {
            ViewPager2 adapterPager = this.viewPager;
            if ((adapterPager != null ? adapterPager.getAdapter() : null) != null) {
                ViewPager2 countPager = this.viewPager;
                RecyclerView.Adapter adapter = countPager != null ? countPager.getAdapter() : null;
                skipHandling = adapter.getItemCount() <= 1;
            } else {
                skipHandling = false;
            }
        } else {
            skipHandling = true;
        }
        if (skipHandling) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        // Action codes 0, 1, 2 and 3 are MotionEvent's DOWN, UP, MOVE and CANCEL.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else if (action == 2) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // Distances are absolute, so the axis test compares magnitudes and the handlers
                // take the sign again from the raw coordinate.
                int dx = Math.abs(x - this.lastDownX);
                int dy = Math.abs(y - this.lastDownY);
                // Orientation 1 is ViewPager2's vertical mode and 0 its horizontal one.
                if (this.viewPager.getOrientation() == 1) {
                    handleVerticalScroll(y, dx, dy);
                } else if (this.viewPager.getOrientation() == 0) {
                    handleHorizontalScroll(x, dx, dy);
                }
            } else if (action == 3) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            this.lastDownX = (int) motionEvent.getX();
            this.lastDownY = (int) motionEvent.getY();
            getParent().requestDisallowInterceptTouchEvent(!this.interceptEnabled);
        }
        // The result always comes from the superclass, so this method only steers the parent and
        // never claims the gesture itself.
        return super.onInterceptTouchEvent(motionEvent);
    }

    public ViewPager2Container(Context context, AttributeSet attributeSet) {
        // Mask 4 marks only defStyleAttr as defaulted, so this becomes (context, attributeSet, 0).
        this(context, attributeSet, 0, 4, null);
    }

    public ViewPager2Container(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.interceptEnabled = true;
    }

    // Replaces the arguments whose bits are set in mask with their defaults.
    public ViewPager2Container(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
