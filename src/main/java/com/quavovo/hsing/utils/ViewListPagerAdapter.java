/*
 * Shows a fixed list of pre-built views as ViewPager pages. Each page object is the view itself.
 * In right-to-left languages the pages are served in reverse order.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewListPagerAdapter<T extends View> extends PagerAdapter {

	private ArrayList<T> views;

	/**
	 * Keeps the caller's list, and getCount reads its current size. Changes made to the list show
	 * up only after notifyDataSetChanged.
	 */
	public ViewListPagerAdapter(ArrayList<T> views) {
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
		// Mirrors the index for RTL layouts. With 3 views, position 0 maps to view 2 and position
		// 2 maps to view 0.
		if (ApiConfig.isRtlLanguage()) {
            position = getCount() - 1 - position;
        }

        View view = views.get(position);
        // It is needed to remove the view first before adding it to prevent an
        // crash
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view can have only one parent. A view that is still attached from an earlier
        // instantiate is therefore detached before addView.
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the view itself, so identity comparison is enough here.
		return view == obj;
	}
	
	@Override
    public void notifyDataSetChanged() {
		
        super.notifyDataSetChanged();
        
    }
    
    @Override
    public Parcelable saveState() {
        // When the base state is non-null, it is treated as a Bundle and its "states" entry is
        // cleared before the state is returned.
        Parcelable parceable = super.saveState();
        if (parceable != null) {
            Bundle bundle = (Bundle) parceable;
            bundle.putParcelableArray("states", null);
            return bundle;
        }
        return null;
    }

}
