package com.quavovo.hsing.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 該ViewPager考慮從右至左語言的index和Adapter的translate位置問題
 */
public class RTLSupportViewPager extends ViewPager {
    private OnPageChangeListener internalPageListener;
    private OnPageChangeListener pageChangeListener;

    public RTLSupportViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternalListener();
    }

    private void initInternalListener() {
        internalPageListener = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    int mappedPosition = position;
                    if (UrlConfig.isRtlLanguage()) {
                        mappedPosition = getAdapter().getCount() - 1 - position;
                    }
                    pageChangeListener.onPageScrolled(mappedPosition, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    int mappedPosition = position;
                    if (UrlConfig.isRtlLanguage()) {
                        mappedPosition = getAdapter().getCount() - 1 - position;
                    }
                    pageChangeListener.onPageSelected(mappedPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        };
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        super.setOnPageChangeListener(internalPageListener);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        super.addOnPageChangeListener(internalPageListener);
    }

    @Override
    public int getCurrentItem() {
        int current = super.getCurrentItem();
        if (UrlConfig.isRtlLanguage()) {
            current = getAdapter().getCount() - 1 - current;
        }
        return current;
    }

    @Override
    public void setCurrentItem(int item) {
        if (UrlConfig.isRtlLanguage()) {
            item = getAdapter().getCount() - 1 - item;
        }
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (UrlConfig.isRtlLanguage()) {
            item = getAdapter().getCount() - 1 - item;
        }
        super.setCurrentItem(item, smoothScroll);
    }
}
