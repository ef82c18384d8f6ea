/*
 * Shows the past-competition page: a list of recommendation modules plus a header card for the
 * current competition. onActivityCreated registers this fragment with the GoodVoiceApi singleton
 * and then runs initViews, which builds the views and calls loadData to show a loading dialog and
 * request the game list. onRecomModules, the only listener callback with a body, fills the list
 * that the adapter reads and sets up the header. onDestroyView unregisters the fragment and nulls
 * the dialog and the list, so results that arrive later are dropped. Taps on the header open a web
 * page, and taps on the empty view can trigger a reload.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.adapter.RecomModuleAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.GoodVoiceApi;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

/**
 * Page             比赛-往期
 */
public class GoodVoicePastRankFragment extends BasicLazyLoadFragment implements GoodVoiceApi.GoodVoiceListener,
        View.OnClickListener, IntPairCallback {

    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so the same view
     * tree is returned again.
     */
    private View rootView = null;
    private RecomModuleAdapter adapter;

    /**
     * Shared with the adapter, which is built with this list, so it is cleared and refilled in
     * place. It is set to null in onDestroyView, and onRecomModules checks for that null.
     */
    private ArrayList<RecomModule> recomModules;

    private LoadingDialog loadingDialog;
    private NoDataView2 noDataView;
    private Context context;

    private TextView competitionTypeView;
    private TextView competitionStatusView;
    private TextView competitionTitleView;
    private RelativeLayout currCompetitionLayout;

    /**
     * Holds the item from the last successful result; while null, header taps do nothing.
     */
    private GoodVoicePastRankItem pastRankItem;

    /**
     * 初始化View
     */
    private void initViews(){
        // onRecomModules later casts this to Activity, so the host must be an Activity.
        context = getContext();

        noDataView = rootView.findViewById(R.id.no_data);
        noDataView.setNoDataText(R.string.past_rank_coming_soon);
        noDataView.setBtnText(R.string.retry);
        noDataView.setOnClickListener(this);
        // Stays hidden until a response reports an empty list or a failure.
        noDataView.setVisibility(View.GONE);

        // Must exist before the adapter is constructed below, because the adapter receives this
        // list.
        recomModules = new ArrayList<>();

        competitionTypeView = rootView.findViewById(R.id.competition_type);
        competitionStatusView = rootView.findViewById(R.id.competition_status);
        competitionTitleView = rootView.findViewById(R.id.competition_title);
        currCompetitionLayout = rootView.findViewById(R.id.curr_competition_rl);
        currCompetitionLayout.setOnClickListener(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        adapter = new RecomModuleAdapter(context, recomModules, this);
        recyclerView.setAdapter(adapter);

        loadingDialog = new LoadingDialog(context);

        // Needs loadingDialog, created on the line above, because loadData shows it right away.
        loadData();

    }

    /**
     * 获取网络数据
     * */
    private void loadData(){

        // Dismissed again in onRecomModules once a result arrives.
        loadingDialog.show();

        GoodVoiceApi.getInstance().getGameList();
    }


    @Override
    protected void onVisibleChanged(boolean isVisibleToUsers) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered before initViews triggers the request, and removed in onDestroyView.
        GoodVoiceApi.getInstance().addListener(this);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the menu lacks this id, so the host menu must define it.
        menu.findItem(R.id.menu_competition_record).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null){
            rootView = inflater.inflate(R.layout.layout_good_voice_past_rank_fragment, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GoodVoiceApi.getInstance().removeListener(this);

        // Nulled so a late onRecomModules skips dismissing.
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // A null list makes onRecomModules return early for responses that arrive after the view
        // is gone.
        if (recomModules != null){
            recomModules.clear();
            recomModules = null;
        }
    }

    @Override
    public void onSongList(boolean success, int code, String msg, ArrayList<GoodVoiceSongItem> result, int logId) {

    }

    @Override
    public void onRankList(boolean success, int code, String msg, GoodVoicePastRankItem pastRankItem, ArrayList<GoodVoiceRankItem> result, int logId) {

    }

    @Override
    public void onRateSong(boolean success, int code, String msg, int songId, int rate) {

    }

    @Override
    public void onGameRankResult(boolean success, int code, String msg, int gameId, int rank) {

    }


    @Override
    public void onRecomModules (boolean success, int code, String msg, ArrayList<RecomModule> result, GoodVoicePastRankItem pastRankItem){
        // Drops results when the host is finishing or the view has been destroyed.
        if (((Activity)context).isFinishing() || recomModules == null){
            return;
        }

        if (loadingDialog != null){
            loadingDialog.dismiss();
        }

        if (success){
            // An empty result only shows the coming-soon text; the list contents are left as they
            // are.
            if (result.size() == 0){
                noDataView.setNoDataText(R.string.past_rank_coming_soon);
                noDataView.showNoDataText();
            }else{
                noDataView.hide();
                recomModules.clear();
                recomModules.addAll(result);
                adapter.notifyDataSetChanged();
            }

            this.pastRankItem = pastRankItem;

            // Requires a non-null pastRankItem on success. Status 5 hides the header; any other
            // status shows the title, the period and, when getStatusStr is not empty, the status
            // text.
            int status = GoodVoicePastRankItem.getStatus(pastRankItem.mNow, pastRankItem);
            if (status != 5){
                currCompetitionLayout.setVisibility(View.VISIBLE);
                competitionTitleView.setText(this.pastRankItem.mTitle);
                competitionTypeView.setText(this.pastRankItem.mPeriod);

                String statusStr = GoodVoicePastRankItem.getStatusStr(status);
                if (TextUtils.isEmpty(statusStr)){
                    competitionStatusView.setVisibility(View.GONE);
                }else{
                    competitionStatusView.setVisibility(View.VISIBLE);
                    competitionStatusView.setText(statusStr);
                }

            }else{
                currCompetitionLayout.setVisibility(View.GONE);
            }
        }else{
            // On failure, the shown list is kept and the load-failed text is displayed.
            noDataView.setNoDataText(R.string.load_fail);
            noDataView.showLoadFailed();
        }
    }

    @Override
    public void onPastRank(boolean success, int code, String msg, GoodVoicePastRankItem result) {

    }

    @Override
    public void onSongFriendsCircle(boolean success, int code, String msg, SongFriendsCircleItem result) {

    }

    @Override
    public void onSongCheck(boolean result, int code, String msg) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.no_data_root_layout:
                loadData();
                break;
            case R.id.curr_competition_rl:
                // Stays null until the first successful response, so earlier taps are ignored.
                if (pastRankItem != null){
                    Intent intent = new Intent(context, BaseWebViewActivity.class);
                    intent.putExtra("base_webview_url", pastRankItem.mDetailUrl);
                    intent.putExtra("isJump2FirstPage", true);
                    intent.putExtra("isNoShowBottomTool", true);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
        // Runs for every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onIntResult(boolean success, int code, String msg, int logId) {

    }


    @Override
    public void onValuesChanged(int value, int preValue) {

    }
}
