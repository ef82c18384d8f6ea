/*
 * A ViewPager that, when UrlConfig reports a right-to-left language, exposes page indexes mirrored
 * against the adapter count (index i becomes count - 1 - i), while the base class keeps working
 * with internal indexes. A single internal listener is the only listener this class registers with
 * the base class; it maps positions and passes each event to the listener set through
 * setOnPageChangeListener and to every added listener. getCurrentItem and setCurrentItem apply the
 * same mapping to their arguments and results. During key-driven paging the base class calls
 * setCurrentItem with internal indexes, so handlingKeyEvent turns the mapping off there. Example:
 * with 5 pages, internal index 0 is reported as 4.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 該ViewPager考慮從右至左語言的index和Adapter的translate位置問題
 */
public class RTLSupportViewPager extends ViewPager {
    /**
     * Wraps all caller listeners.
     */
    private OnPageChangeListener internalPageListener;
    /**
     * Listener from setOnPageChangeListener, called before the added listeners.
     */
    private OnPageChangeListener pageChangeListener;
    /**
     * Listeners from addOnPageChangeListener, in the order they were added.
     */
    private final List<OnPageChangeListener> addedPageChangeListeners = new ArrayList<>();
    /**
     * True only while executeKeyEvent runs.
     */
    private boolean handlingKeyEvent;

    public RTLSupportViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternalListener();
    }

    private void initInternalListener() {
        internalPageListener = new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Mapping calls getAdapter(), so in right-to-left mode an adapter must be set
                // before any paging event with a listener present.
                if (pageChangeListener != null || !addedPageChangeListeners.isEmpty()) {
                    int mappedPosition = position;
                    if (UrlConfig.isRtlLanguage()) {
                        // Example: with 3 pages, internal position 0 is reported as 2;
                        // positionOffset and positionOffsetPixels are passed on unchanged.
                        mappedPosition = getAdapter().getCount() - 1 - position;
                    }
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageScrolled(mappedPosition, positionOffset, positionOffsetPixels);
                    }
                    // Iterating over a copy lets a listener add or remove listeners during the
                    // callback without a ConcurrentModificationException.
                    for (OnPageChangeListener listener : new ArrayList<>(addedPageChangeListeners)) {
                        listener.onPageScrolled(mappedPosition, positionOffset, positionOffsetPixels);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null || !addedPageChangeListeners.isEmpty()) {
                    int mappedPosition = position;
                    if (UrlConfig.isRtlLanguage()) {
                        mappedPosition = getAdapter().getCount() - 1 - position;
                    }
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageSelected(mappedPosition);
                    }
                    for (OnPageChangeListener listener : new ArrayList<>(addedPageChangeListeners)) {
                        listener.onPageSelected(mappedPosition);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll state carries no position, so it is passed on without mapping or adapter
                // access.
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
                for (OnPageChangeListener listener : new ArrayList<>(addedPageChangeListeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        };
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        // The base class gets the internal listener, never the caller's.
        super.setOnPageChangeListener(internalPageListener);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        addedPageChangeListeners.add(listener);
        // Removing before adding keeps the internal listener registered once however many
        // listeners are added.
        super.removeOnPageChangeListener(internalPageListener);
        super.addOnPageChangeListener(internalPageListener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        addedPageChangeListeners.remove(listener);
        // Taking the listener out of the list stops its callbacks; the internal listener stays
        // registered.
        super.removeOnPageChangeListener(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        addedPageChangeListeners.clear();
        // This also clears the internal listener from the base list; the next
        // addOnPageChangeListener registers it again.
        super.clearOnPageChangeListeners();
    }

    @Override
    public int getCurrentItem() {
        int current = super.getCurrentItem();
        if (UrlConfig.isRtlLanguage()) {
            // Example: with 4 pages, internal index 1 is returned as 2.
            current = getAdapter().getCount() - 1 - current;
        }
        return current;
    }

    @Override
    public void setCurrentItem(int item) {
        if (UrlConfig.isRtlLanguage()) {
            // The one-argument form always mirrors, even while handlingKeyEvent is true.
            item = getAdapter().getCount() - 1 - item;
        }
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Skipped during key paging, because the base class already passes an internal index here.
        if (UrlConfig.isRtlLanguage() && !handlingKeyEvent) {
            item = getAdapter().getCount() - 1 - item;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // 按鍵翻頁時基類以內部index呼叫setCurrentItem，不需再轉換
        handlingKeyEvent = true;
        // finally resets the flag even if key handling throws, so later calls are mirrored again.
        try {
            return super.executeKeyEvent(event);
        } finally {
            handlingKeyEvent = false;
        }
    }
}
