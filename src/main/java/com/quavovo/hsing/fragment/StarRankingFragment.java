/*
 * Shows one star ranking list, chosen by rankType and rankingId, in a RecyclerView that does not
 * scroll on its own. The fragment listens for event 6609 when rankType is 1 and 6610 otherwise. It
 * requests data through RedEnvelopeManager the first time it becomes visible with an empty list,
 * then fills the list from the matching event message. Replies for another rankingId are ignored,
 * which lets several instances share one event type.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.StarRankingAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventListener;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.StarRanking;
import com.quavovo.hsing.utils.RedEnvelopeManager;
import com.quavovo.hsing.views.NoDataView2;

import JNI.pack.RoomRouter;

import java.util.ArrayList;

public class StarRankingFragment extends BasicLazyLoadFragment implements EventListener {
    private RecyclerView recyclerView;
    private StarRankingAdapter adapter;
    private NoDataView2 noDataView;
    private ArrayList<StarRanking> rankingList;
    private int rankType;
    private int rankingId;

    private void initViews() {
        noDataView = getView().findViewById(R.id.no_data);
        noDataView.setNoDataText(R.string.rank_no_people);
        noDataView.showTextOnly();
        rankingList = new ArrayList<>();
        adapter = new StarRankingAdapter(rankingList, rankType);
        // No further pages are loaded; the adapter is told the list is complete.
        adapter.setNoMore(true);
        recyclerView = getView().findViewById(R.id.star_ranking_rv);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    private void requestRanking() {
        if (rankType == 1) {
            RedEnvelopeManager.getInstance().fetchStarRank(rankingId);
        } else {
            // The contribution ranking is scoped to the current room, taken from RoomRouter at
            // request time.
            RedEnvelopeManager.getInstance().fetchStarContribRank(rankingId, RoomRouter.getRoomInfo().getRoomId());
        }
    }

    private void onRankingLoaded(EventMessage msg) {
        // The reply's tag carries the ranking id as an Integer. For example, a day list (id 1)
        // ignores a month reply (id 3) that arrives on the same event type.
        int ranking = ((Integer) msg.tag).intValue();
        if (ranking != rankingId) {
            return;
        }
        // On failure, or when success is not set, the list and the no-data view are left as they
        // were.
        if (msg.isFailed()) {
            return;
        } else {
            if (msg.success) {
                ArrayList<StarRanking> list = (ArrayList<StarRanking>) msg.data;
                rankingList.clear();
                rankingList.addAll(list);
                adapter.notifyDataSetChanged();
                if (rankingList.isEmpty()) {
                    noDataView.showTextOnly();
                } else {
                    noDataView.hide();
                }
            }
        }
    }

    @Override
    public void onEvent(EventMessage msg) {
        switch (msg.type) {
            case 6610:
                onRankingLoaded(msg);
                break;
            case 6609:
                onRankingLoaded(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int type;
        if (rankType == 1) {
            type = 6609;
        } else {
            type = 6610;
        }
        // Registers for only one of the two event types; onEvent still handles both cases the same
        // way.
        EventBus.getInstance().register(this, type);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_star_ranking, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        // Requests only while the list is empty, so revisiting a filled page does not fetch again.
        // rankingList is created in initViews, so this needs onActivityCreated to have run first.
        if (isVisibleToUser && rankingList.isEmpty()) {
            requestRanking();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Both values must be set before onActivityCreated, which picks the event type and adapter
        // from rankType.
        rankType = args.getInt("type");
        rankingId = args.getInt("ranking");
    }
}
