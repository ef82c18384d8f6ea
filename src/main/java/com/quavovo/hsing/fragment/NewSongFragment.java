/*
 * Shows the new-song list using BaseSongFragment's shared list logic, wired to event ids 503 and
 * 504, with rank badges hidden, and reports item clicks and page entry and exit.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtemex.hsing.R;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.ReportUtil;

/**
 * 新歌界面
 */
public class NewSongFragment extends BaseSongFragment {

    @Override
    public void onItemClick(View v, int position) {   // 新歌等被点击
        super.onItemClick(v, position);
        // Reported after the base click handling has run.
        ReportUtil.reportType("home_recommned_new_detail", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.hideRank();

        // Runs after hideRank, so the category results are shown without rank badges.
        requestCategory();  // 请求后台分类
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids are set and registered before the layout is inflated, so the base class knows
        // which events belong to this list before requestCategory runs.
        setCategory(503, 504);
        EventBus.getInstance().register(this, 503, 504);

        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    protected void reportPageIn() {
        ReportUtil.reportType("home_recommned_new_access", "");
    }

    @Override
    protected void reportPageOut() {
        ReportUtil.reportType("home_recommned_new_out", "");
    }

}
