/*
 * Pages a fixed list of already-built views in a ViewPager. instantiateItem adds the page's own
 * view to the container and returns that view as the page key, so isViewFromObject is a plain
 * identity check and destroyItem only has to remove it again.
 */
package com.quavovo.hsing.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PagerViewAdapter<T extends View> extends PagerAdapter {

    private final List<T> views;

    public PagerViewAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
