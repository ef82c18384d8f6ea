/*
 * Shows a paged list of anchor entries, each with a reminder switch, and keeps that list in step
 * with results from LiveRoomFocusViewModel. Pull-to-refresh (onRefresh) and the adapter's
 * load-more callback (onAction) both set pageOffset, show the loading view and call
 * loadFocusAnchors. The list observer registered in onCreate then replaces anchorList when
 * pageOffset is 0, or appends to it otherwise, and switches between the RecyclerView and the
 * no-data view. Toggling a row's switch sends the opposite reminder state through setTipsConf, and
 * a second observer flips that row's tips_status only when the result reports success. binding,
 * anchorList, adapter and pageOffset are shared by all of these callbacks.
 */
package com.quavovo.hsing.room.live.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.RefreshListBinding2;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.room.live.adapter.StartedRemindAdapter;
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomFocusViewModel;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Acts as its own listener in three roles: ActionCallback for load-more (onAction),
 * SwipeRefreshLayout.OnRefreshListener for pull-to-refresh (onRefresh), and the adapter's
 * OnRemindToggleListener for the per-row switch (onRemindSwitchChanged).
 */
public final class StartedRemindActivity extends BasicActivity implements ActionCallback,
        SwipeRefreshLayout.OnRefreshListener, StartedRemindAdapter.OnRemindToggleListener {
    /**
     * Obtained in onCreate from a ViewModelProvider scoped to this activity; every load and every
     * reminder change goes through it, and the two observers read its LiveData results.
     */
    private LiveRoomFocusViewModel viewModel;

    /**
     * Set once in onCreate from the inflated layout; every later access either goes through
     * requireBinding or repeats its null check, so reaching the views before onCreate throws
     * rather than returning null.
     */
    private RefreshListBinding2 binding;
    /**
     * The single backing list for the screen: created empty in onCreate, handed to the adapter's
     * constructor and to setRooms, cleared and refilled by the list observer, and indexed by
     * position in the reminder observer.
     */
    private List<LiveRoomAnchorInfo> anchorList;
    /**
     * Used both as a StartedRemindAdapter (setListener, setRooms) and through its LoadMoreAdapter
     * and RecyclerView.Adapter types (load-more control and notifyDataSetChanged).
     */
    private StartedRemindAdapter adapter;
    /**
     * Reset to 0 by onRefresh and raised by 10 in onAction; in the code shown it is only read by
     * the list observer, where 0 means the next result replaces anchorList and any other value
     * means it is appended.
     */
    private int pageOffset;

    /**
     * Returns binding when it has been set; otherwise throwUninitializedPropertyAccessException
     * throws, tagged "mBinding", and the following throw null is never reached but lets this path
     * end without a return value.
     */
    private RefreshListBinding2 requireBinding() {
        RefreshListBinding2 resfreshListBinding = this.binding;
        if (resfreshListBinding != null) {
            return resfreshListBinding;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        throw null;
    }

    /**
     * Starts a load from the first page: pageOffset goes back to 0 first, so the list observer
     * clears anchorList before adding the result. Called by the SwipeRefreshLayout and once
     * directly from onCreate.
     */
    @Override
    public void onRefresh() {
        this.pageOffset = 0;
        RefreshListBinding2 resfreshListBinding2 = this.binding;
        if (resfreshListBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        LoadingDialogView loadingDialogView;
        // Shows the loading view only when the binding and its loadingView both exist; the list
        // and reminder observers hide it again when a result arrives.
        if (!(resfreshListBinding2 == null || (loadingDialogView = resfreshListBinding2.loadingView) == null)) {
            loadingDialogView.show();
        }
        LiveRoomFocusViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.loadFocusAnchors();
        }
    }

    /**
     * Called by the adapter when a row's switch is toggled, with that row's index and entry. The
     * index is forwarded to setTipsConf so the result can be matched back to the same row in
     * anchorList.
     */
    @Override
    public void onRemindSwitchChanged(int index, LiveRoomAnchorInfo info) {
        LiveRoomAnchorInfo.AnchorInfo anchorInfo;
        // Request the opposite of the current reminder state
        int flag;
        // A tips_status of 1 asks for 0; any other status, or a missing entry or anchor info, asks
        // for 1. For example, a row showing status 1 sends flag 0, and a row with status 0 or null
        // sends flag 1.
        if (!(info == null || (anchorInfo = info.getAnchor_info()) == null) && anchorInfo.getTips_status() == 1) {
            flag = 0;
        } else {
            flag = 1;
        }
        LiveRoomFocusViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            UserInfo userInfo;
            Integer uid;
            if (info != null && (userInfo = info.getMUserInfo()) != null) {
                uid = userInfo.uid;
            } else {
                uid = null;
            }
            // A missing user info or uid makes checkNotNull throw a NullPointerException here, so
            // setTipsConf is only reached with a real uid.
            Intrinsics.checkNotNull(uid);
            viewModel.setTipsConf(index, uid, flag);
        }
    }

    /**
     * Load-more callback from the adapter: shows the loading view and requests another load
     * without resetting pageOffset, so the observer appends the result to anchorList instead of
     * replacing it.
     */
    @Override
    public void onAction() {
        // Moves the offset by one page of 10 per call; from a fresh refresh, two load-mores give
        // 0, then 10, then 20.
        this.pageOffset += 10;
        RefreshListBinding2 resfreshListBinding2 = this.binding;
        if (resfreshListBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        LoadingDialogView loadingDialogView;
        if (!(resfreshListBinding2 == null || (loadingDialogView = resfreshListBinding2.loadingView) == null)) {
            loadingDialogView.show();
        }
        LiveRoomFocusViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.loadFocusAnchors();
        }
    }

    /**
     * Builds the screen in a fixed order: inflate the binding, get the view model, set the
     * toolbar, wire the list, adapter and listeners, show the empty state, start the first load,
     * then register the list and reminder observers. Each nested binding check ends in an
     * UninitializedPropertyAccessException if the binding is missing.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // checkNotNullExpressionValue on the next line throws if DataBindingUtil returns null, so
        // binding is non-null from the assignment below on.
        ViewDataBinding contentBinding = DataBindingUtil.setContentView(this, R.layout.activity_started_remind);
        Intrinsics.checkNotNullExpressionValue(contentBinding, "DataBindingUtil.setConte….activity_started_remind)");
        // The inflated binding is cast to RefreshListBinding2; the fields used later (loadingView,
        // recyclerView, noDataView, refreshLayout) all come from this type.
        this.binding = (RefreshListBinding2) contentBinding;

        // ViewModelProvider keyed to this activity returns the same LiveRoomFocusViewModel
        // instance for later lookups on this activity.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        this.viewModel = viewModelProvider.get(LiveRoomFocusViewModel.class);

        ToolbarHelper.setBackTitle(getToolbar(), this, HSingApplication.getResString(R.string.started_remind), this.clickListener);

        // The list exists before the adapter is built, so the adapter is constructed with the same
        // list instance that the observers later clear and fill.
        this.anchorList = new ArrayList<>();
        List<LiveRoomAnchorInfo> list = this.anchorList;
        Intrinsics.checkNotNull(list);

        this.adapter = new StartedRemindAdapter(this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RefreshListBinding2 binding = this.binding;
        if (binding != null) {
            RecyclerView resfreshListView = binding.recyclerView;
            Intrinsics.checkNotNullExpressionValue(resfreshListView, "mBinding.rvLiveRoomSearch");
            resfreshListView.setLayoutManager(linearLayoutManager);

            RefreshListBinding2 binding2 = this.binding;
            if (binding2 != null) {
                // Tells the RecyclerView that changes to the adapter's contents do not change its
                // own size.
                binding2.recyclerView.setHasFixedSize(true);
                LoadMoreAdapter loadMoreAdapter = this.adapter;
                if (loadMoreAdapter != null) {
                    // Routes the adapter's load-more trigger to onAction.
                    loadMoreAdapter.setLoadMoreListener(this);
                }
                StartedRemindAdapter startedRemindAdapter = this.adapter;
                if (startedRemindAdapter != null) {
                    // Routes switch toggles in each row to onRemindSwitchChanged.
                    startedRemindAdapter.setListener(this);
                }
                RefreshListBinding2 binding3 = this.binding;
                if (binding3 != null) {
                    RecyclerView resfreshListView3 = binding3.recyclerView;
                    Intrinsics.checkNotNullExpressionValue(resfreshListView3, "mBinding.rvLiveRoomSearch");
                    resfreshListView3.setAdapter(this.adapter);
                    RefreshListBinding2 binding4 = this.binding;
                    if (binding4 != null) {
                        resfreshListView = binding4.recyclerView;
                        Intrinsics.checkNotNullExpressionValue(resfreshListView, "mBinding.rvLiveRoomSearch");
                        // Starts with the list hidden and the no-data view shown; the list
                        // observer makes the RecyclerView visible only once anchorList holds at
                        // least one entry.
                        resfreshListView.setVisibility(View.GONE);
                        RefreshListBinding2 binding5 = this.binding;
                        if (binding5 != null) {
                            binding5.noDataView.show();
                            RefreshListBinding2 binding6 = this.binding;
                            if (binding6 != null) {
                                // Registers pull-to-refresh before the first load, then onRefresh
                                // starts that load with pageOffset 0 and the loading view shown.
                                binding6.refreshLayout.setOnRefreshListener(this);
                                onRefresh();

                                LiveRoomFocusViewModel focusViewModel = this.viewModel;
                                if (focusViewModel != null) {
                                    LiveData<Resource<List<LiveRoomAnchorInfo>>> liveData = focusViewModel.getFocusAnchors();
                                    if (liveData != null) {
                                        // Handles each list result: hides the loading view, stops
                                        // the refresh spinner, then picks one of three paths, a
                                        // null resource, a resource with a non-empty error
                                        // message, or a successful page. Bound to this activity's
                                        // lifecycle through observe(this, ...).
                                        liveData.observe(this, new Observer<Resource<List<LiveRoomAnchorInfo>>>() {
                                            @Override
                                            public final void onChanged(Resource<List<LiveRoomAnchorInfo>> resource) {
                                                LoadingDialogView loadingDialogView;
                                                SwipeRefreshLayout swipeRefreshLayout;
                                                NoDataView2 noDataView;
                                                // requireBinding throws if binding is unset, so the
                                                // null checks on its result in this observer never
                                                // take the null branch.
                                                RefreshListBinding2 listBinding = requireBinding();
                                                if (!(listBinding == null || (loadingDialogView = listBinding.loadingView) == null)) {
                                                    loadingDialogView.hide();
                                                }
                                                RefreshListBinding2 listBinding2 = requireBinding();
                                                if (!(listBinding2 == null || (swipeRefreshLayout = listBinding2.refreshLayout) == null)) {
                                                    swipeRefreshLayout.setRefreshing(false);
                                                }
                                                // size starts as null and is set from
                                                // anchorList.size(); checkNotNull below throws if
                                                // anchorList is null.
                                                Integer size = null;
                                                // A null resource leaves anchorList untouched and
                                                // only updates the empty-state UI: with rows already
                                                // present the no-data view is hidden and
                                                // enableReload is called on the adapter; with none,
                                                // the no-data view is shown.
                                                if (resource == null) {
                                                    List<LiveRoomAnchorInfo> currentList = anchorList;
                                                    if (currentList != null) {
                                                        size = currentList.size();
                                                    }
                                                    Intrinsics.checkNotNull(size);
                                                    if (size.intValue() > 0) {
                                                        RefreshListBinding2 listBinding3 = requireBinding();
                                                        if (!(listBinding3 == null || (noDataView = listBinding3.noDataView) == null)) {
                                                            noDataView.hide();
                                                        }
                                                        LoadMoreAdapter loadMoreAdapter = adapter;
                                                        if (loadMoreAdapter != null) {
                                                            loadMoreAdapter.enableReload();
                                                        }
                                                    } else {
                                                        RefreshListBinding2 listBinding4 = requireBinding();
                                                        if (!(listBinding4 == null || (noDataView = listBinding4.noDataView) == null)) {
                                                            noDataView.show();
                                                        }
                                                    }
                                                    return;
                                                }
                                                // An error counts only when errorInfo has a
                                                // non-empty message; a null errorInfo, a null
                                                // message or an empty message all take the success
                                                // path below.
                                                Resource.ErrorInfo errorInfo = resource.errorInfo;
                                                CharSequence charSequence;
                                                if (errorInfo != null) {
                                                    charSequence = errorInfo.message;
                                                } else {
                                                    charSequence = null;
                                                }
                                                if (charSequence == null || charSequence.length() == 0) {
                                                    // The first page replaces the list, later pages are appended
                                                    if (pageOffset == 0) {
                                                        List<LiveRoomAnchorInfo> currentList = anchorList;
                                                        if (currentList != null) {
                                                            currentList.clear();
                                                        }
                                                    }
                                                    // resource.data is required here:
                                                    // checkNotNullExpressionValue throws if it is null.
                                                    // For example, with pageOffset 0, 5 existing rows
                                                    // and 3 received, the list is cleared and then holds
                                                    // 3; with pageOffset 10 and 3 existing rows,
                                                    // receiving 2 gives 5.
                                                    List<LiveRoomAnchorInfo> currentList = anchorList;
                                                    if (currentList != null) {
                                                        List<LiveRoomAnchorInfo> data = resource.data;
                                                        Intrinsics.checkNotNullExpressionValue(data, "it.data");
                                                        currentList.addAll(data);
                                                    }
                                                    List<LiveRoomAnchorInfo> currentList2 = anchorList;
                                                    if (currentList2 != null) {
                                                        size = currentList2.size();
                                                    }
                                                    Intrinsics.checkNotNull(size);
                                                    // The decision uses the whole anchorList size, not
                                                    // the page size, so an empty later page still leaves
                                                    // earlier rows on screen.
                                                    if (size.intValue() > 0) {
                                                        RecyclerView recyclerView = requireBinding().recyclerView;
                                                        Intrinsics.checkNotNullExpressionValue(recyclerView, "mBinding.rvLiveRoomSearch");
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        RefreshListBinding2 listBinding10 = requireBinding();
                                                        if (!(listBinding10 == null || (noDataView = listBinding10.noDataView) == null)) {
                                                            noDataView.hide();
                                                        }
                                                        StartedRemindAdapter startedRemindAdapter = adapter;
                                                        if (startedRemindAdapter != null) {
                                                            // Passes anchorList to the adapter again after it
                                                            // has been cleared or extended.
                                                            startedRemindAdapter.setRooms(anchorList);
                                                        }
                                                        // A page with rows refreshes every row with
                                                        // notifyDataSetChanged; an empty page skips that
                                                        // refresh. In both branches load-more is set to
                                                        // disabled.
                                                        if (resource.data.size() > 0) {
                                                            RecyclerView.Adapter<?> recyclerAdapter = adapter;
                                                            if (recyclerAdapter != null) {
                                                                recyclerAdapter.notifyDataSetChanged();
                                                            }
                                                            LoadMoreAdapter loadMoreAdapter = adapter;
                                                            if (loadMoreAdapter != null) {
                                                                loadMoreAdapter.setLoadMoreEnabled(false);
                                                            }
                                                        } else {
                                                            LoadMoreAdapter loadMoreAdapter = adapter;
                                                            if (loadMoreAdapter != null) {
                                                                loadMoreAdapter.setLoadMoreEnabled(false);
                                                            }
                                                        }
                                                    } else {
                                                        // Nothing was received and nothing was kept, so the
                                                        // list is hidden and the no-data view shown, the
                                                        // same state onCreate starts in.
                                                        RecyclerView recyclerView = requireBinding().recyclerView;
                                                        Intrinsics.checkNotNullExpressionValue(recyclerView, "mBinding.rvLiveRoomSearch");
                                                        recyclerView.setVisibility(View.GONE);
                                                        RefreshListBinding2 listBinding9 = requireBinding();
                                                        if (!(listBinding9 == null || (noDataView = listBinding9.noDataView) == null)) {
                                                            noDataView.show();
                                                        }
                                                    }
                                                } else {
                                                    // A result with an error message leaves anchorList
                                                    // unchanged: existing rows stay visible and
                                                    // enableReload is called on the adapter, while an
                                                    // empty list shows the no-data view.
                                                    List<LiveRoomAnchorInfo> currentList = anchorList;
                                                    if (currentList != null) {
                                                        size = currentList.size();
                                                    }
                                                    Intrinsics.checkNotNull(size);
                                                    if (size.intValue() > 0) {
                                                        RecyclerView recyclerView = requireBinding().recyclerView;
                                                        Intrinsics.checkNotNullExpressionValue(recyclerView, "mBinding.rvLiveRoomSearch");
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        RefreshListBinding2 listBinding8 = requireBinding();
                                                        if (!(listBinding8 == null || (noDataView = listBinding8.noDataView) == null)) {
                                                            noDataView.hide();
                                                        }
                                                        LoadMoreAdapter loadMoreAdapter = adapter;
                                                        if (loadMoreAdapter != null) {
                                                            loadMoreAdapter.enableReload();
                                                        }
                                                    } else {
                                                        RecyclerView recyclerView = requireBinding().recyclerView;
                                                        Intrinsics.checkNotNullExpressionValue(recyclerView, "mBinding.rvLiveRoomSearch");
                                                        recyclerView.setVisibility(View.GONE);
                                                        RefreshListBinding2 listBinding9 = requireBinding();
                                                        if (!(listBinding9 == null || (noDataView = listBinding9.noDataView) == null)) {
                                                            noDataView.show();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                LiveRoomFocusViewModel focusViewModel2 = this.viewModel;
                                if (focusViewModel2 != null) {
                                    // Result of setTipsConf: a map from an integer key to a
                                    // Boolean Resource; the key is used as an index into
                                    // anchorList to find the row to update.
                                    LiveData<HashMap<Integer, Resource<Boolean>>> liveData2 = focusViewModel2.getTipsConfResult();
                                    if (liveData2 != null) {
                                        // Applies one reminder result: hides the loading view,
                                        // stops the refresh spinner, then flips the row's
                                        // tips_status on success, leaves it as is on a false
                                        // result, or shows a network message when the result
                                        // carries an error message.
                                        liveData2.observe(this, new Observer<HashMap<Integer, Resource<Boolean>>>() {
                                            @Override
                                            public final void onChanged(HashMap<Integer, Resource<Boolean>> hashMap) {
                                                LoadingDialogView loadingDialogView;
                                                SwipeRefreshLayout swipeRefreshLayout;
                                                Resource.ErrorInfo errorInfo;
                                                CharSequence charSequence;
                                                // Only the first key of the map is used; an empty
                                                // map makes the [0] access throw
                                                // ArrayIndexOutOfBoundsException, and with more than
                                                // one key the choice follows HashMap iteration
                                                // order.
                                                Set<Integer> set = hashMap.keySet();
                                                Intrinsics.checkNotNullExpressionValue(set, "it.keys");
                                                // The result is keyed by the item's position in the list
                                                int positionInList = CollectionsKt.toIntArray(set)[0];
                                                // get is called with the int key, which autoboxes to
                                                // the same Integer used in the map.
                                                Resource<Boolean> resource = hashMap.get(positionInList);
                                                RefreshListBinding2 listBinding = requireBinding();
                                                if (!(listBinding == null || (loadingDialogView = listBinding.loadingView) == null)) {
                                                    loadingDialogView.hide();
                                                }
                                                RefreshListBinding2 listBinding2 = requireBinding();
                                                if (!(listBinding2 == null || (swipeRefreshLayout = listBinding2.refreshLayout) == null)) {
                                                    swipeRefreshLayout.setRefreshing(false);
                                                }
                                                Integer tipsStatus = null;
                                                if (resource != null && (errorInfo = resource.errorInfo) != null) {
                                                    charSequence = errorInfo.message;
                                                } else {
                                                    charSequence = null;
                                                }
                                                // As in the list observer, a null errorInfo or a
                                                // null or empty message counts as no error.
                                                if (charSequence == null || charSequence.length() == 0) {
                                                    Boolean succeeded;
                                                    if (resource != null) {
                                                        succeeded = resource.data;
                                                    } else {
                                                        succeeded = null;
                                                    }
                                                    // A null resource or null data makes checkNotNull
                                                    // throw a NullPointerException here, before any row
                                                    // is touched.
                                                    Intrinsics.checkNotNull(succeeded);
                                                    if (succeeded) {
                                                        List<LiveRoomAnchorInfo> currentList = anchorList;
                                                        if (currentList != null) {
                                                            // get(positionInList) throws
                                                            // IndexOutOfBoundsException if anchorList has fewer
                                                            // rows than the key; a missing entry or anchor info
                                                            // leaves tipsStatus null and the checkNotNull below
                                                            // throws.
                                                            LiveRoomAnchorInfo info = currentList.get(positionInList);
                                                            if (info != null) {
                                                                LiveRoomAnchorInfo.AnchorInfo anchorInfo = info.getAnchor_info();
                                                                if (anchorInfo != null) {
                                                                    tipsStatus = anchorInfo.getTips_status();
                                                                }
                                                            }
                                                        }
                                                        Intrinsics.checkNotNull(tipsStatus);
                                                        // The stored status is flipped locally rather than
                                                        // reloaded: 1 becomes 0 and any other value becomes
                                                        // 1, the same mapping onRemindSwitchChanged used to
                                                        // choose the flag it sent.
                                                        if (tipsStatus.intValue() == 1) {
                                                            List<LiveRoomAnchorInfo> currentList2 = anchorList;
                                                            if (currentList2 != null) {
                                                                LiveRoomAnchorInfo info = currentList2.get(positionInList);
                                                                if (info != null) {
                                                                    LiveRoomAnchorInfo.AnchorInfo anchorInfo = info.getAnchor_info();
                                                                    if (anchorInfo != null) {
                                                                        anchorInfo.setTips_status(0);
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            List<LiveRoomAnchorInfo> currentList2 = anchorList;
                                                            if (currentList2 != null) {
                                                                LiveRoomAnchorInfo info = currentList2.get(positionInList);
                                                                if (info != null) {
                                                                    LiveRoomAnchorInfo.AnchorInfo anchorInfo = info.getAnchor_info();
                                                                    if (anchorInfo != null) {
                                                                        anchorInfo.setTips_status(1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // After the change the adapter gets anchorList again
                                                        // and every row is rebound, so the switch shows the
                                                        // new tips_status.
                                                        StartedRemindAdapter startedRemindAdapter = adapter;
                                                        if (startedRemindAdapter != null) {
                                                            startedRemindAdapter.setRooms(anchorList);
                                                        }
                                                        RecyclerView.Adapter<?> recyclerAdapter = adapter;
                                                        if (recyclerAdapter != null) {
                                                            recyclerAdapter.notifyDataSetChanged();
                                                        }
                                                    } else {
                                                        List<LiveRoomAnchorInfo> currentList = anchorList;
                                                        if (currentList != null) {
                                                            LiveRoomAnchorInfo info = currentList.get(positionInList);
                                                            if (info != null) {
                                                                LiveRoomAnchorInfo.AnchorInfo anchorInfo = info.getAnchor_info();
                                                                if (anchorInfo != null) {
                                                                    anchorInfo.getTips_status();
                                                                }
                                                            }
                                                        }
                                                        // Shows the errorInfo message as a long Toast on the
                                                        // base context whenever an errorInfo object is
                                                        // present.
                                                        if (resource.errorInfo != null) {
                                                            Toast.makeText(StartedRemindActivity.this.getBaseContext(), resource.errorInfo.message, Toast.LENGTH_LONG).show();
                                                        }
                                                        RecyclerView.Adapter<?> recyclerAdapter = adapter;
                                                        if (recyclerAdapter != null) {
                                                            recyclerAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                } else {
                                                    List<LiveRoomAnchorInfo> currentList = anchorList;
                                                    if (currentList != null) {
                                                        LiveRoomAnchorInfo info = currentList.get(positionInList);
                                                        if (info != null) {
                                                            LiveRoomAnchorInfo.AnchorInfo anchorInfo = info.getAnchor_info();
                                                            if (anchorInfo != null) {
                                                                anchorInfo.getTips_status();
                                                            }
                                                        }
                                                    }
                                                    ToastUtil.showToast(StartedRemindActivity.this, HSingApplication.getResString(R.string.net_is_invalid_tip));
                                                    // Every row is rebound from the unchanged anchorList
                                                    // data, as on a false result.
                                                    RecyclerView.Adapter<?> recyclerAdapter = adapter;
                                                    if (recyclerAdapter != null) {
                                                        recyclerAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        throw null;
    }
}
