/*
 * Shows a ranking list on top of BaseSongFragment, with an area filter. It supplies a ZoneAdapter,
 * an item decoration and a span lookup that all treat position 0 as a full-width header. Choosing
 * an area in the SwitchZonePopup stores the name in AppPrefs, switches between category pairs
 * 505/506 and 501/502, sets listMode and the header title, and requests data again. onEvent passes
 * an event to the base class only when its area matches the stored area or the local zone, and
 * reporting helpers send events on page entry, page exit, item clicks and scroll depth.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.RecommendAdapter;
import com.quavovo.hsing.adapter.ZoneAdapter;
import com.quavovo.hsing.dialog.SwitchZonePopup;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SubZone;
import com.quavovo.hsing.utils.AdsUtils;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ZoneUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HSingFragment extends BaseSongFragment {
    /**
     * Kept with its concrete type so applyAreaFilter can call setAreaName on it.
     */
    private ZoneAdapter adapter2;
    private SwitchZonePopup areaPopup;//select layer of area


    /**
     * Starts as the all_list label in onActivityCreated, changes with popup selections, and is
     * passed back to the popup to mark the current choice.
     */
    private String areaName;//get area name

    @Override
    protected RecommendAdapter createAdapter() {
        adapter2 = new ZoneAdapter(getActivity(), items, banners);
        return adapter2;
    }

    @Override
    protected GridSpacingDecoration createItemDecoration() {
        return new RankItemDecoration(getActivity());
    }

    public class RankItemDecoration extends GridSpacingDecoration {
        public RankItemDecoration(Context context) {
            super(context);
        }

        @Override
        public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int viewPosition = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
            // The header at position 0 gets only a 5dp top offset instead of the grid spacing.
            if (viewPosition == 0) {
                outRect.top = ScreenUtil.dpToPx(5.0f);
            } else {
                super.computeItemOffsets(outRect, view, parent, state);
            }
        }

        @Override
        protected void setOffsets(int type, Rect outRect, int row, int column, int offset, int MAX_ITEM_SPAN) {
            super.setOffsets(type, outRect, row, column, offset, MAX_ITEM_SPAN);
        }

        @Override
        protected boolean isSpecialPosition(int type) {
            return type == 10;
        }
    }

    @Override
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new RankSpanSizeLookup();
    }

    public class RankSpanSizeLookup extends BaseSongFragment.SongSpanSizeLookup {
        public RankSpanSizeLookup() {
        }

        @Override
        public int getSpanSize(int position) {
            // The header spans 6 columns, and every other position is shifted down by one for the
            // base lookup, so adapter position 3 is sized as position 2.
            if (position == 0) {
                return 6;
            }
            return super.getSpanSize(position - 1);
        }
    }

    public void showAreaPopup(View view) {
        if (isActivityGone()) {
            return;
        }
        // Built once, using the first anchor's screen Y minus its height; later calls reuse that
        // position.
        if (areaPopup == null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            areaPopup = new SwitchZonePopup(getContext(), location[1] - view.getHeight());
        }

        // A second tap while the popup is open does nothing.
        if (areaPopup.isShowing()) {
            return;
        }

        // Event 10007 is posted before every showing of the popup.
        EventBus.getInstance().post(new EventBus.EventMessage(10007));

        areaPopup.setListName(areaName);
        areaPopup.setSelectZoneListener(new SwitchZonePopup.ZoneSelectListener() {
            @Override
            public void onZoneSelected(SubZone subZone) {
                // A null zone clears the filter and returns to the unfiltered list.
                if (subZone != null) {
                    areaName = subZone.getName();
                } else {
                    areaName = null;
                }
                applyAreaFilter();
            }
        });
        areaPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        areaPopup.setOutsideTouchable(true);
        areaPopup.setTouchable(true);
        areaPopup.setFocusable(false);
        areaPopup.setAnimationStyle(0);
        areaPopup.showAsDropDown(view, 0, ScreenUtil.dpToPx(8.0f));
    }

    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    private void applyAreaFilter() {
        // With an area, the name is stored, categories 505/506 are used, the header gets a title
        // and listMode is 0. Without one, an empty string is stored, which is what onEvent
        // compares against, along with 501/502 and listMode 1.
        if (areaName != null) {
            AppPrefs.getInstance3().putString("key_rank_area_name", areaName);
            setCategory(505, 506);
            adapter2.setAreaName(buildRankTitle(areaName));
            listMode = 0;
        } else {
            AppPrefs.getInstance3().putString("key_rank_area_name", "");
            setCategory(501, 502);
            adapter2.setAreaName(null);
            listMode = 1;
        }
        requestCategory();
    }

    private String buildRankTitle(String name) {
        String areaShortName = name;
        // Drops one trailing 市 or 縣, so 台北市 becomes 台北 before being formatted into rank_list. The
        // four names that end in either character then get a city or town suffix so the two forms
        // still differ.
        if (name.endsWith("市") || name.endsWith("縣")) {
            areaShortName = areaShortName.substring(0, areaShortName.length() - 1);
        }
        String result = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.rank_list), areaShortName);
        if (name.equals("新竹市") || name.equals("嘉義市")) {
            result += ResourceHelper.getInstance().getString(R.string.city);
        } else if (name.equals("新竹縣") || name.equals("嘉義縣")) {
            result += ResourceHelper.getInstance().getString(R.string.town);
        }
        return result;
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.color_tv:
                // The pending refresh is finished before the popup opens.
                finishRefresh();
                showAreaPopup(view);
                ReportUtil.reportType("home_rank_total_city","");
                ReportUtil.reportEvent(100038);
                break;
            default:
                super.onViewClick(view);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires noDataView to sit in a RelativeLayout; the 115dp top margin moves it
        // below the header.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDataView.getLayoutParams();
        layoutParams.topMargin = ScreenUtil.dpToPx(115.0f);
        noDataView.requestLayout();

        // These defaults match the unfiltered category pair set in onCreateView.
        listMode = 1;
        areaName = HSingApplication.getResString(R.string.all_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCategory(501, 502);
        // Registers for both category pairs so events still arrive after the filter switches.
        EventBus.getInstance().register(this, 501, 502, 505, 506);
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering runs both here and in onDestroyView.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        if (getActivity() == null) {
            return;
        }

        int what = event.what;
        // This is empty when no area is chosen, because applyAreaFilter stores an empty string.
        String zoneAreaName = AppPrefs.getInstance3().getString("key_rank_area_name", "");
        // event.extra must be a String or null, or this cast throws.
        String eventName = (String) event.extra;

        // Pass on events without an area, for the stored area, or for the local zone when no area is stored
        if (eventName == null || zoneAreaName.equals(eventName) || (zoneAreaName.equals("") && ZoneUtils.getZone().equals(eventName))) {
            super.onEvent(event);
        }
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // Two ad loads with different second arguments run on every refresh, after the base
        // refresh.
        AdsUtils.loadAdsAsync(5, 4, 517);
        AdsUtils.loadAdsAsync(5, 1024, 517);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        ReportUtil.setViewClickContent(view,"首页榜单-欢歌榜-点作品跳详情");
        ReportUtil.reportType("home_rank_totall_detail","");
        ReportUtil.reportEvent(100039);
    }

    @Override
    protected void reportPageIn() {
        ReportUtil.reportType("home_rank_total_access","");
        ReportUtil.reportEvent(100036);
    }

    @Override
    protected void reportPageOut() {
        ReportUtil.reportEvent(100037);
    }

    public void reportScrollDepth() {
        // The cast assumes a GridLayoutManager. When no item is visible, this position is -1 and
        // is reported as "-1".
        int reportPosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        HashMap<String, String> configs = new HashMap<>();
        configs.put("scroll_num", reportPosition + "");
        configs.put("$screen_name", "首页榜单-欢歌榜-滑屏深度");
        ReportUtil.trackScreenView(configs);
    }
}
