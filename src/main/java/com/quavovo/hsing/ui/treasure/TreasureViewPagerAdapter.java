/*
 * Shows a fixed list of ready-made views as pager pages. Each page's key object is the view
 * itself, so isViewFromObject compares by identity. instantiateItem attaches the view at a
 * position to the container, and destroyItem detaches it again.
 */
package com.quavovo.hsing.ui.treasure;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TreasureViewPagerAdapter<T extends View> extends PagerAdapter {
    private Context context;
    private List<T> views;


    public TreasureViewPagerAdapter(Context context, List<T> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages rather than failing.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = views.get(position);

        try {
            // A view can have only one parent, so a view still attached to this container is
            // removed before it is added again; any exception from this is printed and the view is
            // still returned as the page key.
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so the cast holds.
        T view = (T) object;
        // Any running animation is stopped before the view leaves the container.
        view.clearAnimation();
        container.removeView(view);
    }
}
