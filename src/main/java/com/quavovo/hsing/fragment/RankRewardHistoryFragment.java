/*
 * Lists a user's reward history for one rank type, in daily, weekly and monthly groups.
 * setArguments works out rankType from the arguments, and rankType is used both to request data
 * from CharmRankManager2 and to filter event 6504 replies. Each time the fragment becomes visible,
 * refreshEmptyState starts a fetch when data is missing. The reply then fills the adapter or shows
 * the no-data view. Clicking a user opens that user's space page.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.RewardHistoryAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.RewardHistory;
import com.quavovo.hsing.model.RewardHistoryUserItem;
import com.quavovo.hsing.utils.CharmRankManager2;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.List;

public class RankRewardHistoryFragment extends BasicLazyLoadFragment implements EventBus.EventListener, RewardHistoryAdapter.HistoryCallback<RewardHistory.RewardHistoryItem> {
    private RecyclerView recyclerView;
    private RewardHistoryAdapter adapter;
    private NoDataView2 noDataView;
    private LoadingDialogView loadingView;

    /**
     * Set only in setArguments, to 1–4; it must match the intValue of incoming 6504 events for
     * them to be used.
     */
    private int rankType;
    private RewardHistory rewardHistory;


    private void initViews() {
        adapter = new RewardHistoryAdapter(this);

        recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // A null item animator turns off change animations when setItems replaces the whole list.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        noDataView = getView().findViewById(R.id.no_data);
        noDataView.setNoDataText(HSingApplication.getResString(R.string.no_data));
        loadingView = getView().findViewById(R.id.loading_view);
    }


    /**
     * 刷新空数据页状态
     */
    private void refreshEmptyState() {
        // Refetches when there is no history yet or when any one of the three groups is empty. A
        // user whose history is empty therefore refetches every time the page becomes visible.
        if (rewardHistory == null
                || rewardHistory.mDaily.mItems.isEmpty()
                || rewardHistory.mWeekly.mItems.isEmpty()
                || rewardHistory.mMonthly.mItems.isEmpty()) {

            loadingView.show();
            CharmRankManager2.getInstance().fetchAwardHistory(rankType);
        }

    }

    @Override
    public void onItemClick(RewardHistoryUserItem userItem) {
        Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
        intent.putExtra("uid", userItem.mUid);
        startActivity(intent);
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }

        switch (message.eventId) {
            // 获取最高贡献历史榜单
            case 6504:
                int eventRankType = message.intValue;
                // Replies for other rank types are skipped, since several instances of this
                // fragment may share the bus.
                if (eventRankType != rankType) {
                    return;
                }
                loadingView.hide();
                if (!message.success) {
                    // Only failed replies are marked handled; successful ones stay unhandled for
                    // other listeners.
                    message.markHandled();
                }
                rewardHistory = (RewardHistory) message.obj;
                // On a null result the list and empty views keep their previous state.
                if (rewardHistory == null) {
                    // 出错
                    return;
                }
                List<RewardHistory.RewardHistoryItem> list = RewardHistory.toList(rewardHistory);
                adapter.setItems(list);
                // The no-data view appears only when all three groups together hold zero items.
                if (rewardHistory.mMonthly.mItems.size() + rewardHistory.mWeekly.mItems.size() + rewardHistory.mDaily.mItems.size() == 0) {
                    // 空白页面
                    noDataView.showNoDataText();
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.hide();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getInstance().register(this, 6504);

        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rank_reward_history, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            refreshEmptyState();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Maps type (default 1) and index to rankType: type 1 gives 1 for index 0 and 2 otherwise;
        // any other type gives 3 or 4. Example: type 2, index 1 gives rankType 4.
        int rankSubType = args.getInt("type", 1);
        int viewType = args.getInt("index");
        if (rankSubType == 1) {
            if (viewType == 0) rankType = 1;
            else rankType = 2;
        } else {
            if (viewType == 0) rankType = 3;
            else rankType = 4;
        }
    }
}
