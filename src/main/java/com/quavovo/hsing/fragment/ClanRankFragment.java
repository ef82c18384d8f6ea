/*
 * Shows one clan ranking list in a paged RecyclerView and lets the user apply to join a clan from
 * it. Becoming visible calls loadData, which asks for a cached list first when the list is empty;
 * the cache event 6821 fills the list and then starts a network reload, whose results (6819/6820)
 * replace or extend the list and decide whether load-more stays on. Pages hold 20 items and the
 * page field tracks how many have been requested. Join requests carry this fragment's hashCode,
 * and the result events 6813 and 6803 are handled only when that tag matches.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.adapter.ClanRankAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * IntPairCallback receives item taps in onValuesChanged; ActionCallback receives load-more
 * requests in onAction.
 */
public class ClanRankFragment extends BasicLazyLoadFragment implements IntPairCallback, ActionCallback, EventBus.EventListener {

    private ClanRankAdapter adapter;
    /**
     * Shared with the adapter: it is changed in place and the adapter is notified after each
     * change.
     */
    private ArrayList<Clan> clans;
    private RecyclerView recyclerView;
    private NoDataView2 noDataView;
    /**
     * Read from the "extra_rank_type" argument; ranking events carry a type in extraData, and
     * results for another type are ignored.
     */
    private int rankType;
    /**
     * Count of pages requested; the next load-more offset is page * 20.
     */
    private int page;
    /**
     * Last visible position at the previous scroll stop; used to count newly exposed rows.
     */
    private int lastVisibleCount = 0;

    private void initList() {
        clans = new ArrayList<>();
        adapter = new ClanRankAdapter(getContext(), clans, this, rankType);
        adapter.setLoadMoreListener(this);

        recyclerView = getView().findViewById(R.id.clan_rank_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // On each scroll stop, a last visible position larger than before reports the difference.
        // Example: from 4 to 9 reports 5. Scrolling back lowers the stored value, so the same rows
        // can be reported again.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    if (lastItemPosition > lastVisibleCount) {
                        HashMap<String, String> pro = new HashMap<>();
                        pro.put("$screen_name", "LIVE家族房-K房曝光数");
                        pro.put("new_show", "" + (lastItemPosition - lastVisibleCount));
                        ReportUtil.trackScreenView(pro);
                    }
                    lastVisibleCount = lastItemPosition;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initViews() {
        noDataView = getView().findViewById(R.id.no_data_view);
        noDataView.setNoDataText(R.string.no_clan_up_rank);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) noDataView.getLayoutParams();
        // The empty-state view fills the screen height minus 350 dp.
        lp.height = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(350.0f);
        noDataView.requestLayout();
        initList();
        // Shown before join requests and dismissed by the 6803 and 6813 handlers.
        loadingDialog = new LoadingDialog(getContext());
    }

    /**
     * A reload asks from offset 0, otherwise from page * 20; page then grows by one. Example:
     * loadData(true, ...) sets page 0, this asks offset 0 and sets page 1, and the next load-more
     * asks offset 20. Types 1 and 2 share the hot-list request; page still grows for a type no
     * case matches.
     */
    private void requestRank(boolean reload, int type) {
        if (NetworkUtils.isNetworkConnected()) {
            if (noDataView != null) {
                noDataView.hide();
            }
            switch (type) {
                case 1:
                case 2:
                    FamilyRequests.getInstance().getHotFamily(type, reload ? 0 : page * 20);
                    break;
                case 3:
                    FamilyRequests.getInstance().getNewFamily(reload ? 0 : page * 20);
                    break;
            }
            page++;
        } else {
            ToastUtil.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
        }
    }

    /**
     * Confirming resends the application with the true flag and the same hashCode tag, so its
     * result returns through the 6813 handler.
     */
    private void showEnterClanDialog(Context context, final int clanId) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setMessage(ResourceHelper.getInstance().getString(R.string.enter_another_clan));
        dialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dialog1, which) -> dialog1.cancel());
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), (dialog1, which) -> {
            dialog1.cancel();
            loadingDialog.show();
            // hashCode tags the request so only this instance handles its result.
            FamilyRequests.getInstance().applyInFamily(clanId, true, hashCode());
        });
        dialog.show();
    }

    private void showMessageDialog(Context context, String message) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.hideNegativeButton();
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), (dialog1, which) -> dialog1.cancel());
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * forceRefresh resets paging; cacheFirst is honored only while the list is empty, and the
     * cache result comes back as event 6821.
     */
    public void loadData(boolean forceRefresh, boolean cacheFirst) {
        if (forceRefresh) page = 0;
        cacheFirst = cacheFirst && (clans == null || clans.isEmpty());
        switch (rankType) {
            case 1:
                if (cacheFirst) {
                    FamilyRequests.getInstance().loadHotFamilyCache(1);
                } else {
                    requestRank(forceRefresh, 1);
                }
                break;
            case 2:
                if (cacheFirst) {
                    FamilyRequests.getInstance().loadHotFamilyCache(2);
                } else {
                    requestRank(forceRefresh, 2);
                }
                break;
            case 3:
                if (cacheFirst) {
                    FamilyRequests.getInstance().loadHotFamilyCache(3);
                } else {
                    requestRank(forceRefresh, 3);
                }
                break;
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage eventMessage) {
        switch (eventMessage.what) {
            // Example: 20 results keep load-more on, 13 or 0 turn it off, and 0 results on an
            // empty list show the no-data text. A page-0 result with items replaces the list; a
            // page-0 result with no items keeps the old entries.
            case 6819:
            case 6820:
                if (eventMessage.success && rankType == (int) eventMessage.extraData) {
                    ArrayList<Clan> clansList = (ArrayList<Clan>) eventMessage.data;
                    int totalNum = clansList.size();
                    if (clansList.isEmpty() && clans.isEmpty()) {
                        if (noDataView != null) {
                            noDataView.showNoDataText();
                        }
                    } else {
                        int currentPage = (int) eventMessage.param;
                        if (currentPage == 0 && !clansList.isEmpty()) {
                            clans.clear();
                        }
                        clans.addAll(clansList);
                        if (totalNum == 0 || totalNum % 20 != 0) {
                            adapter.setLoadMoreEnabled(false);
                        } else {
                            adapter.setLoadMoreEnabled(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // An empty cache goes straight to a network reload. A non-empty cache is shown at once
            // and a network reload follows, which replaces it on its page-0 result.
            case 6821: {
                if (rankType == (int) eventMessage.extraData) {
                    ArrayList<Clan> clans1 = (ArrayList<Clan>) eventMessage.data;
                    final int size = clans1.size();
                    if (size == 0) {
                        loadData(true, false);
                    } else {
                        clans.clear();
                        clans.addAll(clans1);
                        if (size % 20 == 0 && size != 0) {
                            adapter.setLoadMoreEnabled(true);
                        } else {
                            adapter.setLoadMoreEnabled(false);
                        }
                        adapter.notifyDataSetChanged();
                        loadData(true, false);
                    }
                }
                break;
            }
            // The loading dialog is dismissed for every 6803 event; only the entry whose fid
            // matches gets the new user_status.
            case 6803: {
                loadingDialog.dismiss();
                if (eventMessage.success && eventMessage.data != null && eventMessage.extraData != null) {
                    int selectCallHash = (int) eventMessage.param;
                    if (hashCode() == selectCallHash) {
                        Clan clan = (Clan) eventMessage.data;
                        Clan.ClanUserInfo info = (Clan.ClanUserInfo) eventMessage.extraData;
                        if (info != null) {
                            for (int i = 0; i < clans.size(); i++) {
                                if (clans.get(i).fid == clan.fid) {
                                    clans.get(i).user_status = info.userStatus;
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }

            // The selected clan is found by selectedClanFid rather than by position, since the
            // list may have been reloaded since the tap. Code 102 offers to enter the clan, 104
            // shows the server message, and any other code marks the clan as applied.
            case 6813:
                loadingDialog.dismiss();
                if (eventMessage.success) {
                    int code = (int) eventMessage.data;
                    int selectCallHash = (int) eventMessage.extraData;
                    String resultText = (String) eventMessage.param;
                    String message = (String) eventMessage.extraParam;
                    if (hashCode() == selectCallHash) {
                        Clan selClan = null;
                        int selIndex = -1;
                        // selectedPosition stays -1 until the first application, and then no
                        // lookup is made.
                        if (selectedPosition != -1) {
                            for (int i = 0; i < clans.size(); i++) {
                                if (clans.get(i).fid == selectedClanFid) {
                                    selClan = clans.get(i);
                                    selIndex = i;
                                    break;
                                }
                            }
                        }

                        if (code == 102) {
                            if (selClan != null) {
                                showEnterClanDialog(getContext(), selClan.fid);
                            }
                        } else if (code == 104) {
                            ToastUtil.showPlainText(getContext(), message);
                        } else {
                            showMessageDialog(getContext(), ResourceHelper.getInstance().getString(R.string.already_applied));
                            // Only the first entry with status 1 is reset before the selected
                            // entry is marked.
                            for (int i = 0; i < clans.size(); i++) {
                                if (clans.get(i).user_status == 1) {
                                    clans.get(i).user_status = 0;
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                            if (selIndex != -1) {
                                clans.get(selIndex).user_status = 1;
                                adapter.notifyItemChanged(selIndex);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onAction() {
        loadData(false, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getInstance().register(this,
                6819,
                6820,
                6821
                , 6803
                , 6813);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments rankType stays 0, and loadData then matches no case.
            rankType = bundle.getInt("extra_rank_type");
        }
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clan_rank, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Each time the page becomes visible, paging restarts at 0; the cache is used only while the
     * list is empty.
     */
    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            loadData(true, true);
        }
    }

    LoadingDialog loadingDialog;
    /**
     * Stays -1 until an application is sent; the 6813 handler checks it before searching the list.
     */
    int selectedPosition = -1;
    /**
     * fid of the clan last applied to. The 6813 handler uses it to find the clan in the current
     * list.
     */
    private int selectedClanFid;

    /**
     * position indexes clans directly. A tap on the row opens the clan space; a tap on the join
     * control is refused when the clan is full or when the user has a nonzero fid for a different
     * clan. Otherwise the application is sent and the clan is remembered for the 6813 result.
     */
    @Override
    public void onValuesChanged(int viewId, int position) {
        Clan clan = clans.get(position);
        if (viewId == R.id.total_rl) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "LIVE家族-点击进家族");
            ReportUtil.trackAppClick(map);
            Intent intent = new Intent(getContext(), ClanSpaceActivity.class);
            intent.putExtra("extra_clan_id", clan.fid);
            ActivityUtil.startActivity(HSingApplication.getInstance(), intent);
        } else if (viewId == R.id.tvJoinStatus) {
            if (clan.isMemberFull()) {
                ToastUtil.showPlainText(getContext(), ResourceHelper.getInstance().getString(R.string.clan_member_full));
                return;
            }
            int currentUserClan = UserInfoManager.getInstance().getSelfUserInfo().fid;
            if (currentUserClan != 0 && currentUserClan != clan.fid) {
                showMessageDialog(getContext(), ResourceHelper.getInstance().getString(R.string.already_in_other_clan));
            } else {
                loadingDialog.show();
                FamilyRequests.getInstance().applyInFamily(clan.fid, false, hashCode());
                selectedPosition = position;
                selectedClanFid = clan.fid;
            }
        }
    }
}
