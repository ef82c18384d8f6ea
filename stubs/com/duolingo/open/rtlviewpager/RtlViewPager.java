// Stand-in for rtl-viewpager's (com.duolingo.open.rtlviewpager, not served; its delegating adapter `a` is in
// the sources) pager: a ViewPager whose pages run right to left in a right-to-left layout. The adapter is
// wrapped so that page positions are mirrored, and getCurrentItem, setCurrentItem and the page change
// listeners work in the app's own (unmirrored) positions.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class RtlViewPager extends ViewPager {
    private final Map<OnPageChangeListener, OnPageChangeListener> listeners = new HashMap<>();

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The direction is read afresh on each call, and nothing re-mirrors the shown page when it
     * changes; rtl-viewpager overrides onRtlPropertiesChanged to notify the adapter and keep the
     * same page current.
     */
    private boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private int mirror(int position) {
        PagerAdapter adapter = super.getAdapter();
        return isRtl() && adapter != null ? adapter.getCount() - 1 - position : position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MirroringAdapter(adapter));
        if (adapter != null && isRtl()) {
            super.setCurrentItem(mirror(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        return adapter instanceof MirroringAdapter ? ((MirroringAdapter) adapter).w() : adapter;
    }

    @Override
    public int getCurrentItem() {
        return mirror(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mirror(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mirror(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        OnPageChangeListener mirrored = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!isRtl()) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else if (positionOffset > 0) {
                    listener.onPageScrolled(mirror(position + 1), 1 - positionOffset, getWidth() - positionOffsetPixels);
                } else {
                    listener.onPageScrolled(mirror(position), 0, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(mirror(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        listeners.put(listener, mirrored);
        super.addOnPageChangeListener(mirrored);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener mirrored = listeners.remove(listener);
        super.removeOnPageChangeListener(mirrored != null ? mirrored : listener);
    }

    /** Hands each call on to the app's adapter with the position mirrored in a right-to-left layout. */
    private class MirroringAdapter extends a {
        MirroringAdapter(PagerAdapter adapter) {
            super(adapter);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, mirror(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, mirror(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, mirror(position), object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(mirror(position));
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(mirror(position));
        }

        @Override
        public int getItemPosition(Object object) {
            int position = super.getItemPosition(object);
            return position >= 0 ? mirror(position) : position;
        }
    }
}
