/*
 * Draws one rounded marker per page of a bound ViewPager, centred in the view. It stays in step by
 * listening to the pager's page selection, its adapter swaps and the current adapter's data
 * changes. The page count is read from the pager's adapter at measure and draw time, so a data
 * change only needs a relayout and redraw. Sizes default to a 3 dp radius and a 6 dp gap; a
 * positive selectedWidth stretches the current marker into a bar.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page: the others drawn with pagePaint, the current page
 * with fillPaint, as a bar of the selected width when one is set.
 */
public class CirclePageIndicator extends View {
    protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float between;
    private float selectedWidth;
    private int currentItem;
    private ViewPager viewPager;
    private final RectF rect = new RectF();

    /**
     * Registered on whichever adapter the pager holds, so a change in page count resizes and
     * redraws the row.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            // Moves the data observer from the old adapter to the new one so only the current
            // adapter reports to it, then relayouts for the new count.
            if (oldAdapter != null) {
                oldAdapter.unregisterDataSetObserver(dataObserver);
            }
            if (newAdapter != null) {
                newAdapter.registerDataSetObserver(dataObserver);
            }
            dataObserver.onChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        between = 6 * density;
        fillPaint.setColor(Color.WHITE);
        pagePaint.setColor(0x80FFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager and its adapter first, so a rebound indicator no longer
        // follows the old one.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().unregisterDataSetObserver(dataObserver);
            }
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterListener);
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(dataObserver);
        }
        // Takes the pager's current page now, since pageListener only reports later selections.
        currentItem = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    /** Gap between two dots. */
    public void setBetween(float between) {
        this.between = between;
        requestLayout();
        invalidate();
    }

    /** Dot radius, and the width of the bar that marks the current page. */
    public void setSelectedOffset(float radius, float selectedWidth) {
        this.radius = radius;
        this.selectedWidth = selectedWidth;
        requestLayout();
        invalidate();
    }

    public void setDotSize(float radius, float selectedWidth) {
        setSelectedOffset(radius, selectedWidth);
    }

    public void setIndicatorSize(float radius, float selectedWidth) {
        setSelectedOffset(radius, selectedWidth);
    }

    private int getCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private float itemWidth(int index) {
        // The current marker is selectedWidth wide only when that is positive; every other marker,
        // and the current one when no bar width is set, is a 2 * radius circle.
        return index == currentItem && selectedWidth > 0 ? selectedWidth : 2 * radius;
    }

    private float contentWidth(int count) {
        float width = 0;
        for (int i = 0; i < count; i++) {
            width += itemWidth(i);
        }
        // Markers plus count - 1 gaps; e.g. 4 pages, radius 3, gap 6, selected width 12: 18 + 12 +
        // 18 = 48.
        return count > 0 ? width + (count - 1) * between : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Swaps one 2 * radius for the larger of 2 * radius and selectedWidth; with the 4-page
        // example, 48 - 6 + 12 = 54 px before padding, and 0 with no pages.
        float maxWidth = count > 0 ? contentWidth(count) - 2 * radius + Math.max(2 * radius, selectedWidth) : 0;
        int width = (int) Math.ceil(maxWidth) + getPaddingLeft() + getPaddingRight();
        // Height fits one marker, 2 * radius rounded up, plus vertical padding.
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centres the row horizontally and each marker vertically; corners use radius, so circles
        // stay round and bars get round ends.
        float left = (getWidth() - contentWidth(count)) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float width = itemWidth(i);
            rect.set(left, centerY - radius, left + width, centerY + radius);
            canvas.drawRoundRect(rect, radius, radius, i == currentItem ? fillPaint : pagePaint);
            left += width + between;
        }
    }
}
