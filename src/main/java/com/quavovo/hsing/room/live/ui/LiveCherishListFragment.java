/*
 * Shows a paged list of CherishListBean rows for the current live room, using one shared
 * LiveCherishViewModel. The first page is requested in onViewCreated. Pull-to-refresh (onRefresh)
 * resets to page 1, and the adapter's load-more callback (onAction) moves to the next page. Every
 * result arrives through a single observer on windCloudRankList. That observer reads mPage to
 * choose between replacing and appending mList, so each request must set mPage before it is sent.
 * The observer then shows either the list or the empty view.
 */
package com.quavovo.hsing.room.live.ui;

import JNI.pack.LiveRoomJNI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.FragmentLiveCherishListBinding;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.room.live.adapter.CherishListAdapter;
import com.quavovo.hsing.room.live.bean.CherishListBean;
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel;
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LiveCherishListFragment extends BasicFragment implements CherishListAdapter.Callback<CherishListBean>, SwipeRefreshLayout.OnRefreshListener, ActionCallback {

    private HashMap mViewCache;
    private FragmentLiveCherishListBinding mBinding;
    private CherishListAdapter mAdapter;
    private final LiveCherishViewModel mViewModel;
    private List<CherishListBean> mList = new ArrayList<>();
    private int mPage = 1;
    private int mPageSize = 10;

    public LiveCherishListFragment() {
        // The view model comes from the store that SharedViewModelHolder supplies, not from this
        // fragment, so it is not scoped to this fragment's lifecycle.
        ViewModel viewModel = new ViewModelProvider(SharedViewModelHolder.getInstance().getStoreHolder()).get(LiveCherishViewModel.class);
        this.mViewModel = (LiveCherishViewModel) viewModel;
    }

    @Override
    public void onRefresh() {
        // The page is set before the request so that the observer sees page 1 when the response
        // arrives and clears the old rows instead of appending to them.
        this.mPage = 1;
        LiveCherishViewModel liveCherishViewModel = this.mViewModel;
        if (liveCherishViewModel != null) {
            LRoomInfo roomInfo = LiveRoomJNI.getLRoomInfo();
            liveCherishViewModel.loadWindCloudRank(roomInfo.getRoomId(), this.mPage, this.mPageSize);
        }
    }

    @Override
    public void onAction() {
        // The page number is raised before the request and is read again by the observer. Any
        // value other than 1 makes the response append to mList.
        this.mPage++;
        LiveCherishViewModel liveCherishViewModel = this.mViewModel;
        if (liveCherishViewModel != null) {
            LRoomInfo roomInfo = LiveRoomJNI.getLRoomInfo();
            liveCherishViewModel.loadWindCloudRank(roomInfo.getRoomId(), this.mPage, this.mPageSize);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_live_cherish_list, viewGroup, false);
        FragmentLiveCherishListBinding binding = FragmentLiveCherishListBinding.bind(inflate);
        this.mBinding = binding;
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.mAdapter = new CherishListAdapter(this);
        this.mBinding.rvCherishList.setHasFixedSize(true);
        RecyclerView recyclerView = this.mBinding.rvCherishList;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView recyclerView2 = this.mBinding.rvCherishList;
        recyclerView2.setAdapter(this.mAdapter);
        // The loading view stays visible until the first result reaches the observer, which hides
        // it on every delivery.
        this.mBinding.loadingView.show();
        LiveCherishViewModel liveCherishViewModel = this.mViewModel;
        if (liveCherishViewModel != null) {
            LRoomInfo roomInfo = LiveRoomJNI.getLRoomInfo();
            // The first request uses the current mPage, which is 1 for a fresh fragment.
            liveCherishViewModel.loadWindCloudRank(roomInfo.getRoomId(), this.mPage, this.mPageSize);
        }
        LiveCherishViewModel liveCherishViewModel2 = this.mViewModel;
        if (liveCherishViewModel2 != null) {
            SingleLiveEvent<List<CherishListBean>> windCloudRankList = liveCherishViewModel2.getWindCloudRankList();
            if (windCloudRankList != null) {
                windCloudRankList.observe(this, new Observer<List<CherishListBean>>() {
                    @Override
                    public void onChanged(List<CherishListBean> list) {
                        mBinding.loadingView.hide();
                        // The first page replaces what was shown before
                        if (mPage == 1) {
                            mList.clear();
                            SwipeRefreshLayout refreshLayout = mBinding.refreshLayout;
                            // The refresh spinner is stopped only for page-1 results, because only
                            // refreshes and the initial load request page 1.
                            refreshLayout.setRefreshing(false);
                        }
                        if (list != null && list.size() != 0) {
                            // A page shorter than the page size means there is nothing more to load
                            mAdapter.setNoMore(list.size() < mPageSize);
                            mList.addAll(list);
                        } else {
                            mAdapter.setNoMore(true);
                        }
                        // The list and the empty view are never shown together.
                        if (mList.size() > 0) {
                            mBinding.emptyView.hide();
                            mBinding.rvCherishList.setVisibility(View.VISIBLE);
                            // The adapter receives the whole accumulated list each time, not just
                            // the new page.
                            mAdapter.setItems2(mList);
                        } else {
                            mBinding.emptyView.show();
                            mBinding.emptyView.showEmpty();
                            mBinding.rvCherishList.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        // The refresh and load-more listeners are attached only after the adapter and observer
        // exist, since both callbacks issue requests whose results that observer handles.
        this.mBinding.refreshLayout.setOnRefreshListener(this);
        this.mAdapter.setLoadMoreListener(this);
    }

    public void clearViewCache() {
        HashMap hashMap = this.mViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
