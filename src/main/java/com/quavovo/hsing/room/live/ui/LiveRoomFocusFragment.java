/*
 * Shows a pull-to-refresh list of followed anchors, fed by the focus-anchor LiveData of
 * LiveRoomFocusViewModel. onActivityCreated wires the adapter, layout manager and listeners,
 * starts the first load through resetPaging and then observes the result. onRefresh and the
 * adapter's load-more callback onAction re-request the same call. The fragment and its adapter
 * share one anchors list, and pageOffset tells the observer whether a result replaces that list
 * (offset 0) or is appended to it.
 */
package com.quavovo.hsing.room.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LiveRoomFocusFragmentBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.fragment.BasicLazyLoadFragment;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.room.live.adapter.LiveRoomSearchAdapter;
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomFocusViewModel;
import com.quavovo.hsing.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public final class LiveRoomFocusFragment extends BasicLazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener,
        LiveRoomSearchAdapter.LiveRoomItemListener, ActionCallback {

    private LiveRoomFocusFragmentBinding binding;
    private LiveRoomSearchAdapter adapter;
    private LiveRoomFocusViewModel viewModel;

    /**
     * Backing list handed to the adapter in onActivityCreated; the observer mutates this same
     * instance and passes it back through setRooms.
     */
    private List<LiveRoomAnchorInfo> anchors;
    /**
     * Grows by 10 per load-more and is reset to 0 by a refresh; loadFocusAnchors takes no offset,
     * so this value only tells the observer whether to clear the list before adding a result.
     */
    private int pageOffset;

    /**
     * First-load path: zeroing the offset makes the observer replace the list, then the loading
     * view is shown and the anchors are requested.
     */
    private void resetPaging() {
        pageOffset = 0;
        if (binding != null && binding.loadingView != null) {
            binding.loadingView.show();
        }
        if (null != viewModel) {
            viewModel.loadFocusAnchors();
        }
    }

    @Override
    public void onLiveStatusClick(final LiveRoomAnchorInfo item) {
        // A null item passes null user info to enterRoomByAnchor; 2 is the fixed second argument
        // from this screen, where the search screen passes 6.
        LiveRoomEntry.Companion.getInstance().enterRoomByAnchor(null == item ? null : item.getMUserInfo(), 2);
    }

    @Override
    public void onItemClick(final LiveRoomAnchorInfo item) {
        // The "uid" extra is null when the item or its user info is missing.
        final Intent mIntent = new Intent(getContext(), UserSpaceActivity.class);
        mIntent.putExtra("uid", item == null || item.getMUserInfo() == null ? null : item.getMUserInfo().uid);
        ActivityUtil.startActivity(getContext(), mIntent);
    }

    @Override
    public void onRefresh() {
        // Only the offset is reset, not the list; the observer clears the list when the result
        // arrives with offset 0, so old rows stay visible until then, and it also stops the swipe
        // indicator.
        pageOffset = 0;
        if (null != viewModel) {
            viewModel.loadFocusAnchors();
        }
    }

    @Override
    public void onAction() {
        // Runs as the adapter's load-more listener; moving the offset off 0 makes the observer
        // append. Example: the first result of 10 anchors replaces the list at offset 0, this call
        // sets 10, and 10 more results give 20 rows.
        pageOffset += 10;
        if (null != viewModel) {
            viewModel.loadFocusAnchors();
        }
        if (binding != null && binding.loadingView != null) {
            binding.loadingView.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_room_focus, container, false);
        binding = LiveRoomFocusFragmentBinding.bind(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LiveRoomFocusViewModel.class);

        // The same list instance goes to the adapter, so changes the observer makes show after
        // notifyDataSetChanged.
        anchors = new ArrayList<>();
        adapter = new LiveRoomSearchAdapter(getContext(), anchors);
        if (null != adapter) {
            adapter.setListener(LiveRoomFocusFragment.this);
        }

        if (null != binding && null != binding.recyclerView) {
            binding.recyclerView.setHasFixedSize(true);
        }
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        if (null != binding && null != binding.recyclerView) {
            binding.recyclerView.setLayoutManager(mLayoutManager);
        }
        if (null != adapter) {
            adapter.setLoadMoreListener(this);
        }

        if (null != binding && null != binding.refreshLayout) {
            binding.refreshLayout.setOnRefreshListener(LiveRoomFocusFragment.this);
        }

        if (null != binding && null != binding.recyclerView) {
            binding.recyclerView.setAdapter(adapter);
        }

        // The request starts before the observer below is registered; LiveData keeps its latest
        // value and delivers it once the owner is active, so an early result is not lost.
        resetPaging();

        if (null != binding && null != binding.emptyView) {
            binding.emptyView.setNoDataText(HSingApplication.getResString(R.string.no_data));
        }

        if (viewModel != null) {
            LiveData<Resource<List<LiveRoomAnchorInfo>>> loadSearchResultEvent = viewModel.getFocusAnchors();
            if (null != loadSearchResultEvent) {
                // Tied to the view lifecycle, so the observer is removed when the view is
                // destroyed.
                loadSearchResultEvent.observe(getViewLifecycleOwner(), new Observer<Resource<List<LiveRoomAnchorInfo>>>() {
                    @Override
                    public void onChanged(Resource<List<LiveRoomAnchorInfo>> resource) {
                        if (binding != null && binding.loadingView != null) {
                            binding.loadingView.hide();
                        }
                        if (null != binding && null != binding.refreshLayout) {
                            binding.refreshLayout.setRefreshing(false);
                        }
                        // A null resource is handled like an error: rows already shown stay with a
                        // reload option, otherwise the empty view appears.
                        if (null == resource) {
                            if (anchors.size() > 0) {
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.hide();
                                }
                                if (null != adapter) {
                                    adapter.enableReload();
                                }
                            } else {
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.show();
                                }
                            }
                        } else if (TextUtils.isEmpty(null != resource.errorInfo ? resource.errorInfo.message : null)) {
                            if (pageOffset == 0) {
                                anchors.clear();
                            }
                            // resource.data must be non-null on success, or addAll throws
                            // NullPointerException.
                            anchors.addAll(resource.data);

                            if (anchors.size() > 0) {
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.hide();
                                }
                                if (null != adapter) {
                                    adapter.setRooms(anchors);
                                }
                                // Load-more is turned off on both branches; only a result with new
                                // rows also refreshes the adapter.
                                if (resource.data.size() > 0) {
                                    if (null != adapter) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (null != adapter) {
                                        adapter.setLoadMoreEnabled(false);
                                    }
                                } else {
                                    if (null != adapter) {
                                        adapter.setLoadMoreEnabled(false);
                                    }
                                }
                            } else {
                                // The list is empty here, including after a first-page clear with
                                // no results, so the adapter is notified to drop stale rows.
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.show();
                                }
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // An error keeps existing rows and lets the adapter offer a reload;
                            // with nothing loaded the empty view is shown.
                            if (anchors.size() > 0) {
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.hide();
                                }
                                if (null != adapter) {
                                    adapter.enableReload();
                                }
                            } else {
                                if (null != binding && binding.emptyView != null) {
                                    binding.emptyView.show();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {

    }
}
