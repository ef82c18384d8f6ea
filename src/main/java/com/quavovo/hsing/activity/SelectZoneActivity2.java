/*
 * Lets the user pick a zone from two grids and hands the choice back to the caller. Loading goes
 * through the shared ZoneListManager in two stages. A cached list is requested with tag 1, and
 * when it arrives the screen fills the grids and, if the network is up, asks for a fresh list with
 * tag 2. Both replies come through listener callbacks, which rebuild the grids from mZones: the
 * first mTwZoneCount entries go to the upper grid and the rest to the lower one. Each cell's view
 * id is its index in mZones, so a click maps straight to a zone, which is returned with result
 * code 2 before the screen closes.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Zone;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ZoneListManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;

import java.util.ArrayList;

public class SelectZoneActivity2 extends BasicActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ZoneListManager.ZoneListListener{
	private GridLayout mTwGrid;
	private GridLayout mOtherGrid;
	private LoadingTextView mLoadingView;
	private NoDataView2 mNoDataView;
	private boolean mServerLoaded;	//若已成功加载过区域列表，则不要显示no data view
	/**
	 * Index into mZones of the chosen zone, or -1 while none is chosen; it is set when a cell's
	 * name matches the preselected name, or on click.
	 */
	private int mSelectedIndex = -1;
	/**
	 * Name passed in by the caller as extra_name; the cell with an equal name is drawn highlighted
	 * when the grids are built.
	 */
	private String mSelectedZoneName;

	/**
	 * How many leading entries of mZones go into the upper grid; the remaining entries fill the
	 * lower grid.
	 */
	private int mTwZoneCount;

	/**
	 * Cell currently drawn with the highlighted background, kept so the next click can reset it to
	 * the normal background.
	 */
	private View mSelectedView;

	/**
	 * Records the cell of the preselected zone as mSelectedView, so that a later click can clear
	 * its highlight.
	 */
	private void markSelectedZone(Zone zone,TextView view){
		if(zone.name.equals(mSelectedZoneName)){
			mSelectedView = view;
			view.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
		}
	}
	/**
	 * The id is the zone's index in mZones, and onClick later uses it as that index. When the name
	 * matches the preselected one, mSelectedIndex is set and the cell starts highlighted.
	 */
	private TextView createZoneView(Zone zone,int id){
		HSingTextXView tv = new HSingTextXView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.font_black));
		tv.setText(zone.name);
		if(zone.name.equals(mSelectedZoneName)){
			mSelectedIndex = id;
			tv.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
		} else{
			tv.setBackgroundResource(R.drawable.shape_lightgray_btn_normal);
		}
		tv.setTextSize(12.67f);
		tv.setOnClickListener(this);
		tv.setId(id);
		return tv;
	}
	private ArrayList<Zone> mZones;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.logVerbose("SelectZoneActivty2","onCreate");
		setContentView(R.layout.activity_profile_zone);
		// Null when the caller passes no name; then no name matches and no cell starts
		// highlighted.
		mSelectedZoneName = getIntent().getStringExtra("extra_name");
		ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.select_zone,clickListener);

		// Registered before loadZones starts the first request, so the reply finds this listener;
		// onDestroy removes it again.
		ZoneListManager.getInstance().addListener(this);

		initViews();
		setRetryListener();
		loadZones();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZoneListManager.getInstance().removeListener(this);
	}

	private void initViews() {
		((TextView)findViewById(R.id.tv_tw_zone)).setText(ResourceHelper.getInstance().getString(R.string.tw_zone));
		((TextView)findViewById(R.id.tv_other_zone)).setText(ResourceHelper.getInstance().getString(R.string.other_zone));
		mZones = new ArrayList<Zone>();
		mTwGrid = findViewById(R.id.activity_select_zone_grid_tw);
		mOtherGrid = findViewById(R.id.activity_select_zone_grid_other);
		mNoDataView = findViewById(R.id.load_fail_view);
		mLoadingView = findViewById(R.id.loading_view);
		// The wekara build shows two zones per row; otherwise the column count comes from the
		// layout.
		if(UrlConfig.appName.equals("wekara")){
			mTwGrid.setColumnCount(2);
			mOtherGrid.setColumnCount(2);
		}
	}

	/**
	 * Also the retry path. It hides the no-data view, shows the loading dialog and asks for the
	 * cached list tagged 1, the tag onCachedZoneListLoaded checks for.
	 */
	private void loadZones(){
		hideNoDataView();
		LoadingDialog2.show(this, R.string.loading);
		ZoneListManager.getInstance().loadCachedZoneList(1);
	}

	/**
	 * Rebuilds both grids from scratch; while mZones is empty it does nothing, so earlier cells
	 * stay in place.
	 */
	private void fillZoneGrids(){
		if(mZones!=null && mZones.size()>0){
			int mItemHeight = ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 97.33f);
			int mItemWidth = ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 35.33f);
			int mItemLeftMargin = ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 5.33f);
			int mItemRightMargin = ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 5.33f);
			int mItemTopMargin = ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 3f);
			TextView textView = null;
			mTwGrid.removeAllViews();
			// Indexes 0 to mTwZoneCount-1 fill the upper grid, so mZones must hold at least that
			// many entries.
			for(int i=0;i<mTwZoneCount;i++){
				Zone zone = mZones.get(i);
				int mItemMarginLeft, mItemMarginRight;

				textView = createZoneView(zone,i);
				markSelectedZone(zone,textView);

				// The first column gets 5.33dp only on its inner side, the last column likewise,
				// and middle columns on both sides. Two neighbours together leave a 10.67dp gap,
				// and the outer edges get none.
				if ((i % mTwGrid.getColumnCount()) == 0) {
					mItemMarginRight = 0;
					mItemMarginLeft = ScreenUtil.dpToPx(5.33f);
				} else if ((i % mTwGrid.getColumnCount()) == (mTwGrid.getColumnCount() - 1)) {
					mItemMarginRight = ScreenUtil.dpToPx(5.33f);
					mItemMarginLeft = 0;
				} else {
					mItemMarginRight = ScreenUtil.dpToPx(5.33f);
					mItemMarginLeft = ScreenUtil.dpToPx(5.33f);
				}

				// The screen width, minus 11.33dp padding on each side and one 10.67dp gap per
				// column boundary, is shared equally. For example, on a 1080px screen where those
				// values become 34px and 32px, two columns give (1080 - 68 - 32) / 2 = 490px each.
				int width = (ScreenUtil.getScreenWidth() - 2 * ScreenUtil.dpToPx(11.33f) -
						(mTwGrid.getColumnCount() - 1) * ScreenUtil.dpToPx(10.67f)) / mTwGrid.getColumnCount();
				GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
				layoutParams.width = width;
				// Cell height is the 35.33dp value held in mItemWidth.
				layoutParams.height = mItemWidth;
				layoutParams.setGravity(Gravity.CENTER);
				// setMargins takes the left margin first, so for left-to-right text the variables
				// are passed swapped, putting each margin on the side facing a neighbour.
				// Right-to-left passes them as named, because the columns are mirrored.
				if(UrlConfig.isRtlLanguage())
					layoutParams.setMargins(mItemMarginLeft, mItemTopMargin, mItemMarginRight, mItemTopMargin);
				else
					layoutParams.setMargins(mItemMarginRight, mItemTopMargin, mItemMarginLeft, mItemTopMargin);
				mTwGrid.addView(textView, layoutParams);
			}

			mOtherGrid.removeAllViews();
			// The lower grid takes the remaining entries, and each cell keeps its mZones index as
			// its view id.
			for(int i=mTwZoneCount;i<mZones.size();i++){
				Zone zone = mZones.get(i);
				int mItemMarginLeft, mItemMarginRight;

				textView = createZoneView(zone,i);
				markSelectedZone(zone,textView);

				// 列位置按在本网格中的序号计算
				int column = i - mTwZoneCount;
				// Uses the same margin scheme as the upper grid, based on the upper grid's column
				// count.
				if ((column % mTwGrid.getColumnCount()) == 0) {
					mItemMarginRight = 0;
					mItemMarginLeft = ScreenUtil.dpToPx(5.33f);
				} else if ((column % mTwGrid.getColumnCount()) == (mTwGrid.getColumnCount() - 1)) {
					mItemMarginRight = ScreenUtil.dpToPx(5.33f);
					mItemMarginLeft = 0;
				} else {
					mItemMarginRight = ScreenUtil.dpToPx(5.33f);
					mItemMarginLeft = ScreenUtil.dpToPx(5.33f);
				}

				int width = (ScreenUtil.getScreenWidth() - 2 * ScreenUtil.dpToPx(11.33f) -
						(mTwGrid.getColumnCount() - 1) * ScreenUtil.dpToPx(10.67f)) / mTwGrid.getColumnCount();
				GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
				layoutParams.width = width;
				layoutParams.height = mItemWidth;
				layoutParams.setGravity(Gravity.CENTER);
				if(UrlConfig.isRtlLanguage())
					layoutParams.setMargins(mItemMarginLeft, mItemTopMargin, mItemMarginRight, mItemTopMargin);
				else
					layoutParams.setMargins(mItemMarginRight, mItemTopMargin, mItemMarginLeft, mItemTopMargin);
				mOtherGrid.addView(textView, layoutParams);
			}

		}
	}
	/**
	 * 选中zone时根据需要先取消之前的选择状态
	 *
	 */
	private void selectZone(int position, boolean isChecked) {
		// Clears the flag on the previous choice first, so at most one zone in mZones stays
		// flagged; isChecked is not read.
		if (mSelectedIndex >= 0) {
			mZones.get(mSelectedIndex).mIsCheck = false;
		}

		mSelectedIndex = position;
		mZones.get(position).mIsCheck = true;
	}

	/**
	 * Reuses the launching intent, so the caller gets back its own extras plus the zone under
	 * zone_data, with result code 2. mSelectedIndex must already point at a valid entry.
	 */
	private void returnSelectedZone() {
		Zone zone = mZones.get(mSelectedIndex);
		LogUtil.logVerbose("SelectZoneActivty", zone.id + " " + zone.name);
		Intent i = getIntent();
		i.putExtra("zone_data", zone);
		setResult(2, i);
		finish();
	}

	private void setRetryListener() {
		// A click on the no-data view reaches onClick, which reloads when the clicked view's id is
		// no_data_root_layout.
		mNoDataView.setOnClickListener(this);
	}


	@Override
	@SensorsDataInstrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only updates the selection flags; no result is returned from here.
		selectZone(position, true);
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
	}

	private void showNoDataView() {
		if (null != mNoDataView && mNoDataView.getVisibility() != View.VISIBLE) {
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}

	private void hideNoDataView() {
		if (null != mNoDataView && mNoDataView.getVisibility() != View.GONE) {
			mNoDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCachedZoneListLoaded(boolean success,	ArrayList<Zone> zones, int twZoneCount, int totalPage,int reqType) {
		// Replies that arrive after the screen has started closing are ignored.
		if(isFinishing()){
			return;
		}
		LoadingDialog2.dismiss();
		// Remembers whether the cached list loaded, so a later failed network request shows the
		// no-data view only when nothing was shown.
		mServerLoaded = success;
		// Only a reply tagged 1, the cached request made by loadZones, replaces the list here.
		if (success && reqType== 1) {
			mZones.clear();
			mZones.addAll(zones);
			mTwZoneCount = twZoneCount;
			fillZoneGrids();
		}

		// 先显示缓存，再从网络请求最新列表
		if(!NetworkUtils.isNetworkConnected()){
			// Without a connection the screen stops after the toast and keeps whatever cached list
			// it has shown.
			CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
			return;
		}
		// The fresh request is tagged 2 so that onZoneListReceived can tell it apart.
		LoadingDialog2.show(this, R.string.loading);
		ZoneListManager.getInstance().requestZoneList(2);
	}

	@Override
	public void onZoneListReceived(boolean success, ArrayList<Zone> zones,
			int twZoneCount,int totalPage,int reqType) {
		if(isFinishing()){
			return;
		}
		LoadingDialog2.dismiss();
		// A successful reply tagged 2 replaces whatever the cache supplied.
		if (success && reqType== 2) {
			mZones.clear();
			mZones.addAll(zones);
			mTwZoneCount = twZoneCount;
			fillZoneGrids();
		} else {
			// On failure the cached grid stays if it loaded; only an empty screen gets the retry
			// view.
			if(!mServerLoaded) {
				showNoDataView();
			}
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Zone cells use their index as their id, so any other click is treated as choosing a
		// zone.
		if(v.getId() == R.id.no_data_root_layout){
			loadZones();
		} else{
			// Moves the highlight from the last chosen cell to this one before the zone is
			// returned.
			if(null != mSelectedView){
				mSelectedView.setBackgroundResource(R.drawable.shape_lightgray_btn_normal);
			}
			v.setBackgroundResource(R.drawable.shape_lightgray_btn_pressed_stroke);
			selectZone(v.getId(), true);
			mSelectedView = v;
			returnSelectedZone();
		}

		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
