/*
 * Wraps another PagerAdapter and adds one extra page at each end when the wrapped adapter has more
 * than one page. Position 0 shows the wrapped adapter's last page and the last position shows its
 * first page, so a pager can land on a copy at either end. With zero or one page, positions pass
 * straight through with no extra pages.
 */
package com.quavovo.hsing.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class InfinitePagerAdapter extends PagerAdapter {
    private PagerAdapter delegate;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.delegate = adapter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The wrapper position is passed through unchanged here, not mapped the way
        // instantiateItem maps it.
        delegate.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        if (delegate == null) {
            return 0;
        }
        // With three real pages the wrapper reports five positions: 0 through 4.
        if (delegate.getCount() > 1) {
            return delegate.getCount() + 2;
        } else {
            return delegate.getCount();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object view;
        // With three real pages, wrapper position 0 maps to 2, positions 1 to 3 map to 0 to 2, and
        // position 4 maps to 0.
        if (position == 0) {
            view = delegate.instantiateItem(container, delegate.getCount() - 1);
        } else if (position == delegate.getCount() + 1) {
            view = delegate.instantiateItem(container, 0);
        } else {
            view = delegate.instantiateItem(container, position - 1);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return delegate.isViewFromObject(view, object);
    }
}
