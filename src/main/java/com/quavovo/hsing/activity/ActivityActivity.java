/*
 * Hosts two pages, hot activities and good voice, in a ViewPager under a SegmentedTitleLayout, and
 * keeps the two in step. Tab ids map to pages by their index in titleModels, so titleModels and
 * fragments must list the pages in the same order. Tab taps go through onTabChecked to
 * setCurrentItem. Swipes move the indicator and text colours in onPageScrolled and settle the tab
 * in onPageSelected, with currentTabId and lastPageIndex as the state these callbacks share.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.fragment.ActivityFragment;
import com.quavovo.hsing.fragment.GoodVoicePastRankFragment;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.SegmentedTitleLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityActivity extends BasicActivity
		implements ViewPager.OnPageChangeListener, SegmentedTitleLayout.CheckedChangedCallback {
	private RtlFragmentPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private SegmentedTitleLayout titleLayout;
	private ArrayList<TitleLayoutModel> titleModels;
	/**
	 * The page shown when the current drag began, used to tell which way a swipe is heading.
	 */
	private int lastPageIndex;
	private int currentTabId;
	private ArrayList<Fragment> fragments;

	public ActivityActivity() {
		fragments = new ArrayList<>();
	}

	private void initTitleLayout() {
		// Must match the tab passed to onTabClick and the pager's first item, 0.
		currentTabId = R.id.hot_active;
		titleLayout = (SegmentedTitleLayout) findViewById(R.id.segmented_title_layout);
		titleModels = new ArrayList<>();
		titleModels.add(new TitleLayoutModel(getString(R.string.hot_activity), R.id.hot_active));
		titleModels.add(new TitleLayoutModel(getString(R.string.hsing_good_voice), R.id.good_voice));

		titleLayout.setTitles(titleModels, 0, currentTabId);
		titleLayout.onTabClick(R.id.hot_active);
		titleLayout.setCheckedChangedCallback(this);
	}

	private void initViewPager() {
		fragments.add(new ActivityFragment());
		fragments.add(new GoodVoicePastRankFragment());

		// An offscreen limit equal to the page count keeps both fragments alive while switching.
		pagerAdapter = new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setCurrentItem(0);
		// The listener is added after setCurrentItem(0), and initTitleLayout runs first in
		// onCreate, so the callbacks find titleLayout and titleModels ready.
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.activity, clickListener);
		initTitleLayout();
		initViewPager();
	}

	@Override
	public void onTabChecked(int key) {
		// Ignores the tab that is already selected. An id that is not in titleModels still becomes
		// currentTabId but moves no page.
		if (currentTabId == key) {
			return;
		} else {
			currentTabId = key;
			int size = titleModels.size();
			for (int i = 0; i < size; ++i) {
				TitleLayoutModel titleLayoutModel = titleModels.get(i);
				if (currentTabId == titleLayoutModel.mTitleTabId) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// An offset of 0 means a page sits exactly in place, so the tab snaps to it. Otherwise
		// position is the left page of the visible pair. Going from page 1 back toward 0, position
		// is 0 and differs from lastPageIndex, so the forward calls run. Going from page 0 toward
		// 1, position equals lastPageIndex and the target is position+1, with text colours given
		// 1-offset, so an offset of 0.3 becomes 0.7.
		if (positionOffset == 0) {
			titleLayout.setTab(titleModels.get(position).mTitleTabId);
		} else if (lastPageIndex != position) {
			titleLayout.moveIndicatorForward(lastPageIndex, position, positionOffset);
			titleLayout.updateTextColors(lastPageIndex, position, positionOffset);
		} else {
			titleLayout.updateTextColors(lastPageIndex, position + 1, 1 - positionOffset);
			titleLayout.moveIndicatorBackward(lastPageIndex, position + 1, positionOffset);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// Records the starting page only when a drag begins.
			lastPageIndex = viewPager.getCurrentItem();
		}
	}

	@Override
	public void onPageSelected(int position) {
		TitleLayoutModel titleLayoutModel = titleModels.get(position);
		lastPageIndex = viewPager.getCurrentItem();
		titleLayout.onTabClick(titleLayoutModel.mTitleTabId);
		// Updating currentTabId here makes a later onTabChecked with the same id return early, so
		// setCurrentItem is not called again.
		currentTabId = titleLayoutModel.mTitleTabId;

		// Position 1 is the good-voice page, and a click event is reported each time it becomes
		// selected.
		if (position == 1) {
			HashMap<String, String> eventMessage = new HashMap<>();
			eventMessage.put("click_content", "\u70ed\u95e8\u6d3b\u52a8-\u70b9\u51fb\u597d\u58f0\u97f3");
			ReportUtil.trackAppClick(eventMessage);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_competition_record, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.menu_competition_record);
		// The competition record item is hidden every time the menu is prepared.
		menuItem.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_competition_record) {
			Intent goodvoiceRecordIntent = new Intent(this, GoodVoiceRecordActivity.class);
			startActivity(goodvoiceRecordIntent);
		}
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		// Returns true for every item, after reporting the tap to Sensors Data.
		return true;
	}
}
