/*
 * Shows the MV ranking list by reusing BaseSongFragment with the category pair 519/520, and
 * subscribes to EventBus for those same two ids when the view is created, unsubscribing in
 * onDestroy. Item clicks, page entry and exit, and scroll depth each send analytics events through
 * ReportUtil.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.ReportUtil;

import java.util.HashMap;

public class MVRankFragment extends BaseSongFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned only after the base onActivityCreated has returned, so that base call runs with
        // the earlier value.
        listMode = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCategory(519, 520);
        // The registered ids match the pair passed to setCategory just above.
        EventBus.getInstance().register(this, 519, 520);
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        ReportUtil.setViewClickContent(view, "首页榜单-MV榜-点作品跳详情");
        ReportUtil.reportType("home_rank_mv_detail", "");
        ReportUtil.reportEvent(100042);
    }

    @Override
    protected void reportPageIn() {
        ReportUtil.reportType("home_rank_mv_access", "");
        ReportUtil.reportEvent(100040);
    }

    @Override
    protected void reportPageOut() {
        ReportUtil.reportEvent(100041);
    }

    public void reportScrollDepth() {
        HashMap map = new HashMap();
        // The cast only works while the recycler uses a GridLayoutManager; the reported depth is
        // the last visible adapter position, or -1 when no item is visible.
        map.put("scroll_num", "" + ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition());
        map.put("$screen_name", "首页榜单-MV榜-滑屏深度");
        ReportUtil.trackScreenView(map);
    }
}
