/*
 * One tab of a clan ranking board, paged 20 items at a time. setArguments picks the clan, tabType
 * and detailType; tabType decides which FamilyRequests call loadData makes and which EventBus code
 * the fragment registers for. onEvent feeds matching replies into handleBillboardResult, which
 * appends them to billboardItems. The current item count is the next page's offset, so load-more
 * from the adapter via onAction and retries from the empty view just continue the list. Loading
 * starts in onActivityCreated when the tab is visible, otherwise the first time onVisibleChanged
 * reports it visible with an empty list.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.ClanBillboardAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanBillboardItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;

public class ClanBillboardFragment extends BasicLazyLoadFragment implements View.OnClickListener,
        ActionCallback, EventBus.EventListener {
    private int tabType = 0;
    private String detailType = "week";
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;

    private RecyclerView recyclerView;
    private ArrayList<ClanBillboardItem> billboardItems;
    private ClanBillboardAdapter billboardAdapter;
    private View divideLine;
    private RelativeLayout rankLayout;
    private ClanBillboardAdapter.BillboardViewHolder selfRankHolder;
    private Clan clan;

    /**
     * Appends a page and updates the empty state. Load-more stays on only after a full page: 20
     * items enables it, 13 disables it. The row with the user's own rank appears only for a clan
     * member, and only when the reply carries that item in message.data.
     */
    private void handleBillboardResult(EventBus.EventMessage message) {
        loadingView.hide();

        if (message.success) {
            ArrayList<ClanBillboardItem> list = (ArrayList<ClanBillboardItem>) message.extraData;
            int pageSize = 0;
            if (list != null) {
                pageSize = list.size();
                billboardItems.addAll(list);
            }
            billboardAdapter.notifyDataSetChanged();
            billboardAdapter.setLoadMoreEnabled(pageSize >= 20);

            // 判断自己是否是家族成员
            UserInfo user = UserInfoManager.getInstance().getSelfUserInfo();
            if (user != null && user.isInClan(clan.fid)) {
                ClanBillboardItem item = (ClanBillboardItem)message.data;
                if (item != null) {
                    divideLine.setVisibility(View.VISIBLE);
                    rankLayout.setVisibility(View.VISIBLE);
                    selfRankHolder.bind(item.rank, item);
                }
            }
        }

        // A failure with items already shown keeps the list. The failure view appears only when
        // nothing has loaded, and a successful empty reply shows the no-people text.
        if (billboardItems.size() != 0) {
            noDataView.hide();
        } else if (!message.success) {
            noDataView.showLoadFailed();
        } else {
            noDataView.showNoDataText();
            noDataView.setNoDataText(R.string.rank_no_people);
        }
    }

    private void initViews() {
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);
        noDataView = (NoDataView2) getView().findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);

        // The adapter gets mode 2 when the user's fid equals this clan's fid, otherwise -1.
        int listMode = -1;
        UserInfo user = UserInfoManager.getInstance().getSelfUserInfo();
        if (user != null && user.fid == clan.fid) {
            listMode = 2;
        }

        billboardItems = new ArrayList<>();
        billboardAdapter = new ClanBillboardAdapter(tabType, listMode, billboardItems);
        billboardAdapter.setLoadMoreListener(this);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(billboardAdapter);

        divideLine = getView().findViewById(R.id.divide_line);
        divideLine.setVisibility(View.GONE);
        rankLayout = (RelativeLayout) getView().findViewById(R.id.item_clan_billboard);
        rankLayout.setVisibility(View.GONE);
        // The self-rank row reuses the adapter's holder on the included item layout and stays
        // hidden until a result fills it.
        selfRankHolder = billboardAdapter.createHolder(rankLayout);
    }

    /**
     * Requests the next page at offset billboardItems.size(); every tab except the sign-in tab
     * also sends detailType.
     */
    private void loadData() {
        loadingView.show();
        switch (tabType) {
            // 签到榜
            case 0:
                FamilyRequests.getInstance().getSignRank(clan.fid, billboardItems.size(), 20);
                break;

            // 守护榜
            case 1:
                FamilyRequests.getInstance().getGuardRank(clan.fid, billboardItems.size(), detailType, 20);
                break;

            case 2:
                FamilyRequests.getInstance().getHotFamilyMember(clan.fid, billboardItems.size(), detailType, 20);
                break;

            case 3:
                FamilyRequests.getInstance().getRichFamilyMember(clan.fid, billboardItems.size(), detailType, 20);
                break;
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Replies arriving after the activity is finishing or the fragment is detached are dropped
        // before being marked handled.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        message.markHandled();

        switch (message.eventType) {
            // 签到排行
            case 6815:
                handleBillboardResult(message);
                break;

            // 守护榜
            case 6825:
                // Replies whose param differs from this fragment's detailType are ignored, so only
                // matching pages are appended.
                if (!detailType.equals(message.param)) {
                    return;
                }
                handleBillboardResult(message);
                break;

            case 6817:
                if (!detailType.equals(message.param)) {
                    return;
                }
                handleBillboardResult(message);
                break;

            case 6818:
                if (!detailType.equals(message.param)) {
                    return;
                }
                handleBillboardResult(message);
                break;
        }
    }

    @Override
    public void onAction() {
        // Called by the adapter's load-more listener to fetch the next page.
        loadData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers only the code its tab answers to: 6815, 6825, 6817 or 6818 for tabs 0 to 3.
        switch (tabType) {
            // 签到
            case 0:
                EventBus.getInstance().register(this, 6815);
                break;

            // 守护榜
            case 1:
                EventBus.getInstance().register(this, 6825);
                break;

            case 2:
                EventBus.getInstance().register(this, 6817);
                break;

            case 3:
                EventBus.getInstance().register(this, 6818);
                break;
        }

        // Views and the item list must exist before loadData, which uses loadingView and
        // billboardItems.
        initViews();
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty or failed view retries the load.
            case R.id.no_data_root_layout:
                loadData();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clan_billboard, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the code registered in onActivityCreated.
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            // billboardItems is null until initViews runs, so a visibility change before then
            // sends only the report.
            if (billboardItems != null && billboardItems.size() == 0) {
                loadData();
            }

            // 守护榜报点
            if (tabType == 1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("$screen_name", "家族风云榜-守护榜子页面访问");
                ReportUtil.trackScreenView(map);
            }
        }
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // clan has no default and is read as clan.fid by initViews and loadData, so the arguments
        // must carry it; the tab and detail type fall back to 0 and "week".
        if (bundle != null) {
            clan = (Clan) bundle.getSerializable("extra_clan");
            tabType = bundle.getInt("extra_tab_type", 0);
            detailType = bundle.getString("extra_detail_type", "week");
        }
    }
}
