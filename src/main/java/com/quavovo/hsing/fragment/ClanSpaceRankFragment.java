/*
 * Shows four clan ranking boards, each a six-column grid whose adapter, span lookup and event
 * handler share one item list per board. The clan comes from setArguments, which must run before
 * onActivityCreated because requestRankData reads clan.fid. onActivityCreated registers for events
 * 6823 and 6824, builds the boards and asks for the rank page; event 6823 carries the four boards
 * in four separate message fields, and event 6824 asks for the page again. Tapping an entry opens
 * that user's space, and tapping a board's "all" link opens the full billboard with a tab index
 * taken from the link's tag.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ClanBillboardActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.ClanBillboardAdapter2;
import com.quavovo.hsing.callback.BillboardItemCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanBillboardItem;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;

public class ClanSpaceRankFragment extends BasicLazyLoadFragment
        implements EventBus.EventListener, View.OnClickListener, BillboardItemCallback{
    private RecyclerView ironRankList;
    private RecyclerView guardRankList;
    private RecyclerView contributionRankList;
    private RecyclerView popularityRankList;
    private ClanBillboardAdapter2 ironAdapter;
    private ClanBillboardAdapter2 guardAdapter;
    private ClanBillboardAdapter2 contributionAdapter;
    private ClanBillboardAdapter2 popularityAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Set only in setArguments from the "extra_clan" argument, and read when requesting ranks and
     * opening the full billboard.
     */
    private Clan clan;

    /**
     * The same list instances are handed to the adapters and span lookups in initViews, so onEvent
     * refills them in place.
     */
    private ArrayList<ClanBillboardItem> ironItems = new ArrayList();
    private ArrayList<ClanBillboardItem> guardItems = new ArrayList();
    private ArrayList<ClanBillboardItem> contributionItems = new ArrayList();
    private ArrayList<ClanBillboardItem> popularityItems = new ArrayList();

    /**
     * Needs the inflated layout, so it runs from onActivityCreated after onCreateView. It must
     * also run before any 6823 event is handled, because onEvent uses the adapters and lists it
     * creates.
     */
    private void initViews() {
        ironRankList = getView().findViewById(R.id.iron_rv);
        ironRankList.setNestedScrollingEnabled(false);
        guardRankList = getView().findViewById(R.id.shouhu_rv);
        guardRankList.setNestedScrollingEnabled(false);
        contributionRankList = getView().findViewById(R.id.contribution_rv);
        contributionRankList.setNestedScrollingEnabled(false);
        popularityRankList = getView().findViewById(R.id.populartion_rv);
        popularityRankList.setNestedScrollingEnabled(false);

        ((TextView)getView().findViewById(R.id.itegan_include).findViewById(R.id.title_tv)).setText(
                ResourceHelper.getInstance().getString(R.string.clan_billboard_fans_rank));
        TextView allRank = getView().findViewById(R.id.itegan_include).findViewById(R.id.title_all);
        allRank.setText(ResourceHelper.getInstance().getString(R.string.search_all));
        allRank.setOnClickListener(this);
        // The tags 0 to 3 become the "extra_tab_type" extra in onClick: 0 is this board, 1 guard,
        // 2 contribution and 3 popularity.
        allRank.setTag(0);

        ((TextView)getView().findViewById(R.id.shouhu_include).findViewById(R.id.title_tv)).setText(
                ResourceHelper.getInstance().getString(R.string.rank_shouhu));
        TextView allShouhu = getView().findViewById(R.id.shouhu_include).findViewById(R.id.title_all);
        allShouhu.setText(ResourceHelper.getInstance().getString(R.string.search_all));
        allShouhu.setOnClickListener(this);
        allShouhu.setTag(1);

        ((TextView)getView().findViewById(R.id.gongxian_include).findViewById(R.id.title_tv)).setText(
                ResourceHelper.getInstance().getString(R.string.clan_billboard_contribution_rank));
        TextView allContribution = getView().findViewById(R.id.gongxian_include).findViewById(R.id.title_all);
        allContribution.setText(ResourceHelper.getInstance().getString(R.string.search_all));
        allContribution.setOnClickListener(this);
        allContribution.setTag(2);

        ((TextView)getView().findViewById(R.id.renqi_include).findViewById(R.id.title_tv)).setText(
                ResourceHelper.getInstance().getString(R.string.clan_billboard_popularity_rank));
        TextView allPopularity = getView().findViewById(R.id.renqi_include).findViewById(R.id.title_all);
        allPopularity.setText(ResourceHelper.getInstance().getString(R.string.search_all));
        allPopularity.setOnClickListener(this);
        allPopularity.setTag(3);

        // Each adapter, its span lookup and the onEvent handler share one list instance
        // per board, so these lists must only be mutated in place, never reassigned.
        ironAdapter = new ClanBillboardAdapter2(getActivity(), ironItems, 1,this);
        setupRankList(ironRankList, ironItems, ironAdapter);
        guardAdapter = new ClanBillboardAdapter2(getActivity(), guardItems, 4,this);
        setupRankList(guardRankList, guardItems, guardAdapter);
        popularityAdapter = new ClanBillboardAdapter2(getActivity(), popularityItems, 3,this);
        setupRankList(popularityRankList, popularityItems, popularityAdapter);
        contributionAdapter = new ClanBillboardAdapter2(getActivity(), contributionItems, 2,this);
        setupRankList(contributionRankList, contributionItems, contributionAdapter);
    }

    /**
     * Uses a grid of 6 spans so that one to three entries can split a row evenly through
     * ClanRankSpanSizeLookup.
     */
    private void setupRankList(RecyclerView rankListRV,
                               ArrayList<ClanBillboardItem> array,
                               ClanBillboardAdapter2 adapter) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),6);
        rankListRV.setLayoutManager(gridLayoutManager);
        rankListRV.setHasFixedSize(true);

        rankListRV.addItemDecoration(new ClanRankItemDecoration());
        rankListRV.setAdapter(adapter);
        // The lookup keeps a reference to the same list the adapter shows, so span sizes follow
        // the current item count without being rebuilt.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new ClanRankSpanSizeLookup(array);
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
    }

    /**
     * Adds a gap after leading items so two or three entries sit spaced across the row; the widths
     * match the start padding set in onEvent.
     */
    private class ClanRankItemDecoration extends RtlAwareItemDecoration {
        @Override
        public void computeItemOffsets(Rect outRect,
                                       View view,
                                       RecyclerView parent,
                                       RecyclerView.State state) {

            // Despite the names, the first value is the view's item type and the second is the
            // layout manager's item count. Items of type 0, and rows holding a single item, get no
            // offset.
            int firstVisibleItemPosition = parent.getLayoutManager().getItemViewType(view);
            int spanCount = parent.getLayoutManager().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            if(spanCount == 1 || firstVisibleItemPosition == 0){
                return;
            }
            else if(spanCount == 2){
                // With two items, only position 0 gets a 54dp gap after it. Together with the 54dp
                // start padding set in onEvent, this spreads the pair across the row.
                int space = ScreenUtil.dpToPx(54.0F);
              if(position==0){
                  outRect.left = 0;
                  outRect.right = space;
              }
            }else if(spanCount == 3){
                // With three items, positions 0 and 1 each get a 34dp trailing gap, matching the
                // 34dp start padding set in onEvent.
                int space = ScreenUtil.dpToPx(34.0F);
                if(position != 2){
                    outRect.left = 0;
                    outRect.right = space;
                }
            }
        }
    }


    /**
     * Without a network connection it only shows a toast and no request is made. Otherwise it
     * shows a loading dialog, created once and then reused, and the reply arrives as event 6823 in
     * onEvent.
     */
    private void requestRankData() {
        if (NetworkUtils.isNetworkConnected()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.show();
            FamilyRequests.getInstance().getRankPage(clan.fid);
        } else {
            ToastUtil.showStringById(HSingApplication.getInstance(),
                    R.string.net_is_invalid_tip);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        switch (message.type) {
            // The loading dialog is dismissed whether or not the request succeeded. On failure,
            // all four boards keep their previous contents.
            case 6823:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (message.success) {
                    // All four lists are cleared before any is refilled, so each board shows only
                    // the latest reply. Each message field used below must hold a list of
                    // ClanBillboardItem.
                    ironItems.clear();
                    guardItems.clear();
                    contributionItems.clear();
                    popularityItems.clear();
                    ArrayList<ClanBillboardItem> newIronItems = (ArrayList<ClanBillboardItem>) message.data;
                    ironItems.addAll(newIronItems);
                    ironAdapter.notifyDataSetChanged();
                    // Start padding is set for two or three items; any other count clears
                    // whatever padding was last applied.
                    if(ironItems.size() == 3){
                        ironRankList.setPaddingRelative(ScreenUtil.dpToPx(34.0F), 0, 0, 0);
                    }else if(ironItems.size() == 2){
                        ironRankList.setPaddingRelative(ScreenUtil.dpToPx(54.0F), 0, 0, 0);
                    }else{
                        ironRankList.setPaddingRelative(0, 0, 0, 0);
                    }

                    ArrayList<ClanBillboardItem> newGuardItems = (ArrayList<ClanBillboardItem>) message.extraParam;
                    guardItems.addAll(newGuardItems);
                    guardAdapter.notifyDataSetChanged();
                    if(guardItems.size() == 3){
                        guardRankList.setPaddingRelative(ScreenUtil.dpToPx(34.0F), 0, 0, 0);
                    }else if(guardItems.size() == 2){
                        guardRankList.setPaddingRelative(ScreenUtil.dpToPx(54.0F), 0, 0, 0);
                    }else{
                        guardRankList.setPaddingRelative(0, 0, 0, 0);
                    }

                    ArrayList<ClanBillboardItem> newContributionItems = (ArrayList<ClanBillboardItem>) message.extraData;
                    contributionItems.addAll(newContributionItems);
                    contributionAdapter.notifyDataSetChanged();
                    if(contributionItems.size() == 3){
                        contributionRankList.setPaddingRelative(ScreenUtil.dpToPx(34.0F), 0, 0, 0);
                    }else if(contributionItems.size() == 2){
                        contributionRankList.setPaddingRelative(ScreenUtil.dpToPx(54.0F), 0, 0, 0);
                    }else{
                        contributionRankList.setPaddingRelative(0, 0, 0, 0);
                    }

                    ArrayList<ClanBillboardItem> newPopularityItems = (ArrayList<ClanBillboardItem>) message.param;
                    popularityItems.addAll(newPopularityItems);
                    popularityAdapter.notifyDataSetChanged();
                    if(popularityItems.size() == 3){
                        popularityRankList.setPaddingRelative(ScreenUtil.dpToPx(34.0F), 0, 0, 0);
                    }else if(popularityItems.size() == 2){
                        popularityRankList.setPaddingRelative(ScreenUtil.dpToPx(54.0F), 0, 0, 0);
                    }else{
                        popularityRankList.setPaddingRelative(0, 0, 0, 0);
                    }
                }
                break;
            // Another sender can ask this fragment to reload its boards by posting this event.
            case 6824:
                requestRankData();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {

    }

    @Override
    public void onBillboardItemClick(int position, ClanBillboardItem item) {
        Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
        intent.putExtra("uid", item.mUserInfo.uid);
        ActivityLauncher.startActivity(getActivity(), intent);
    }
    /**
     * Divides the 6 grid spans evenly among the current items: 1 item gets 6 spans, 2 items get 3
     * each, 3 items get 2 each, and 4 items get 6/4 = 1 each through integer division. A null or
     * empty list gives a full-width span of 6.
     */
    public class ClanRankSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private ArrayList spanItems;
        public ClanRankSpanSizeLookup(ArrayList orderItems){
            this.spanItems = orderItems;
        }

        @Override
        public int getSpanSize(int position) {
            int spanCount = 6;
            if(this.spanItems == null || this.spanItems.isEmpty()){
                return spanCount;
            }
            return spanCount/this.spanItems.size();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is registered before the request is sent, so the 6823 reply is not missed.
        // The views are built before requesting, because onEvent writes to the adapters and
        // recycler views.
        EventBus.getInstance().addListener(this, 6823, 6824);
        initViews();
        requestRankData();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        if (v.getId() == R.id.title_all) {
            // The tag is the board index set in initViews. It selects both the tab opened in the
            // billboard activity and the click label that is reported.
            int billboardIndex = (int) v.getTag();
            Intent intent = new Intent(HSingApplication.getInstance(), ClanBillboardActivity.class);
            intent.putExtra("extra_tab_type", billboardIndex);
            intent.putExtra("extra_clan", clan);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
            switch (billboardIndex){
                case 0:
                    ReportUtil.setViewClickContent(v,"家族主页-点击铁杆榜");
                    break;
                case 1:
                    // The guard board records no click label; like the other boards, it still
                    // opens the billboard and is tracked by the generic click call below.
                    break;
                case 2:
                    ReportUtil.setViewClickContent(v,"家族主页-点击贡献榜");
                    break;
                case 3:
                    ReportUtil.setViewClickContent(v,"家族主页-点击人气榜");
                    break;
            }
        }
        // Runs for every click, including views other than the "all" links.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clan_space_rank, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus, so later 6823 or 6824 events no longer reach views that
        // are gone.
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Expects the argument bundle to carry the clan under "extra_clan". It must be called
        // before onActivityCreated, which uses clan.fid.
        clan = (Clan)args.getSerializable("extra_clan");
    }
}
