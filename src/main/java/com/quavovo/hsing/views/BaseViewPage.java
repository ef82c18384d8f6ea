/*
 * Combines a ViewPager of GridView pages with a PointerLayout dot indicator. A subclass fills
 * pages and calls initViews after inflation, which binds the pager and dots and installs
 * PageAdapter. Page selection updates selectedPosition and the highlighted dot. refreshPages
 * rebuilds all pages through notifyDataSetChanged and recreates the dots. For right-to-left
 * languages the adapter maps pager positions onto pages in reverse order.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;

/**
 * 带小圆点的ViewPager封装，每个GridView作为一页
 */
public class BaseViewPage extends RelativeLayout implements
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Updated from onPageSelected and re-applied to the dots whenever they are rebuilt.
	 */
	public int selectedPosition = 0;// 当前显示的位置

	protected int currentPage = 0;

	protected ArrayList<GridView> pages;

	/**
	 * Subclasses can replace these before calling initViews, which hands them to the pointer.
	 */
	protected int selectedRes = R.drawable.login_dot_select;
	protected int normalRes = R.drawable.login_dot_nor;

	protected RTLSupportViewPager pager;
	protected PointerLayout pointer;

	public BaseViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	/**
	 * The layout must contain chat_bottombar_page and chat_bottombar_pointer_layout, and pages
	 * must be set before the adapter is asked for its count.
	 */
	protected void initViews() {
		pager = (RTLSupportViewPager) this.findViewById(R.id.chat_bottombar_page);
		pointer = (PointerLayout) this.findViewById(R.id.chat_bottombar_pointer_layout);
		pointer.setDotResources(selectedRes, normalRes);
		pager.setClipChildren(false);
		pager.setClipToPadding(false);
		pager.setOnPageChangeListener(this);

		PageAdapter adapter = new PageAdapter();
		pager.setAdapter(adapter);

		pager.setCurrentItem(0);
	}

	public void reset() {
		// Returns to the first page and rebuilds the dots with the slide animation flag set.
		refreshPages(false, true);
	}

	public void refreshPages(boolean updateCurrentPage,
			boolean hasSlidAnimation) {
		// Because getItemPosition returns POSITION_NONE, this call drops every page view and
		// instantiates them again from the current pages list.
		pager.getAdapter().notifyDataSetChanged();

		if (!updateCurrentPage) {
			pager.setCurrentItem(0);
		}

		pointer.setVisibility(View.VISIBLE);
		pointer.createDots(currentPage,hasSlidAnimation);
		pointer.selectIndex(selectedPosition);
		
	}


	@Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

	@Override
	public void onPageSelected(int position) {
		selectedPosition = position;
		pointer.selectIndex(selectedPosition);
	}

	@Override
    public void onPageScrollStateChanged(int state) { }

	@Override
	@SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
		// Only reports the click to Sensors Data; there is no other handling.
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

	private final class PageAdapter extends PagerAdapter {

        public PageAdapter() {

        }

		@Override
		public Object instantiateItem(View container, int position) {
			if (UrlConfig.isRtlLanguage()){
				// For right-to-left languages the order is mirrored. With 3 pages, pager position
				// 0 shows page 2 and position 2 shows page 0.
				position = (getCount() - 1) - position;
			}
			GridView page = pages.get(position);
			((ViewPager) container).addView(page, 0);
			// The GridView itself is the key object, which matches the identity check in
			// isViewFromObject and lets destroyItem remove it directly.
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	// 设置ViewPager的高度
	public void setViewPagerHeight(int height) {
		// The cast requires the pager's layout params to be RelativeLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) pager.getLayoutParams();
		lp.height = height;
		pager.setLayoutParams(lp);
	}
	
}
