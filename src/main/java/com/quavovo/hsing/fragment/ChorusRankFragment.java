/*
 * Chorus chart tab built on BaseSongFragment. It sets categories 509 and 510, subscribes to the
 * same codes on EventBus while alive, switches listMode to 1, and adds analytics for page entry,
 * page exit, item taps and scroll depth.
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

public class ChorusRankFragment extends BaseSongFragment {
    /**
     * Reports the last visible item position as scroll depth; the cast requires the recycler to
     * use a GridLayoutManager.
     */
    public void reportScrollDepth() {
        HashMap<String, String> properties = new HashMap<>();
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        properties.put("scroll_num", gridLayoutManager.findLastVisibleItemPosition() + "");
        properties.put("$screen_name", "首页榜单-合唱榜-滑屏深度");
        ReportUtil.trackScreenView(properties);
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        ReportUtil.setViewClickContent(view, "首页榜单-合唱榜-点作品跳详情");
        ReportUtil.reportType("home_rank_chs_detail", "");
        ReportUtil.reportEvent(100045);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after super.onActivityCreated, so that call still runs with the base class's
        // listMode.
        listMode = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The categories are set and the event codes registered before the view exists; onDestroy
        // unregisters them.
        setCategory(509, 510);
        EventBus.getInstance().register(this, 509, 510);
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void reportPageIn() {
        ReportUtil.reportType("home_rank_chs_access", "");
        ReportUtil.reportEvent(100043);
    }

    @Override
    protected void reportPageOut() {
        ReportUtil.reportEvent(100044);
    }
}
