/*
 * Shows a paged list of chorus songs loaded through the shared SongFriendsManager, which answers
 * through listener callbacks. onCreateView binds the views, registers this fragment with the
 * manager, builds the adapter over the items list and requests the first page at offset 0. The
 * adapter is given this fragment as its load-more callback, so onAction asks for the next page
 * from the stored offset. onSongFriendsLoaded replaces the list on a first page and appends on
 * later ones, mixing rooms into the songs. onCachedSongsLoaded fills the list from cache only
 * while it is still empty.
 */
package com.quavovo.hsing.ui.songbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.FriendsCircleAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.model.FriendsPlayingItem;
import com.quavovo.hsing.model.LiveRoomRecommendItem;
import com.quavovo.hsing.model.RecomUser;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.SongKRoom;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.quavovo.hsing.utils.StringManager;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Random;

public class FriendChorusFragment extends BasicFragment implements SongFriendsManager.SongFriendsListener, ActionCallback {
    private RecyclerView recyclerView;
    private NoDataView2 noDataView;
    private LoadingDialogView loadingView;
    private HSingSwipeRefreshLayout refreshLayout;
    private ArrayList<SongFriendsCircleItem> items;
    private FriendsCircleAdapter adapter;
    /**
     * Starts at 0 and becomes nextOffset after each successful non-empty load, so the next
     * onAction continues where the last page ended.
     */
    private int offset;
    private SongFriendsManager manager;



    private void initRecyclerView() {
        this.items = new ArrayList<>();
        FriendsCircleAdapter circleAdapter = new FriendsCircleAdapter(this.items,3,false);
        this.adapter = circleAdapter;
        circleAdapter.setHeaderHidden(true);
        this.adapter.setLoadMoreListener(this);
        this.adapter.setBanners(new ArrayList<>());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setAdapter(this.adapter);
    }

    private void loadData() {

        // Pages hold 20 items, the same size the load-more check in onSongFriendsLoaded compares
        // against.
        this.manager.requestChorusSongs(this.offset, 20);
    }


    @Override
    public void onAction() {
        loadData();
    }

    @Override
    public void onSongFriendsLoaded(boolean success, ArrayList<SongFriendsCircleItem> circleItems, int start, int requestType, int nextOffset, ArrayList<SongKRoom> rooms, int roomTotal, ArrayList<FriendsPlayingItem> playingItems, ArrayList<RecomUser> recomUsers, ArrayList<RecomUser> otherRecomUsers, ArrayList<LiveRoomRecommendItem> liveRooms, boolean hasMore, boolean reserved) {
        // The indicators are cleared before requestType is checked, so a response that is then
        // ignored still stops them.
        this.loadingView.dismiss();
        this.refreshLayout.setRefreshing(false);
        // Responses with requestType 1 are dropped here and change nothing in the list.
        if (requestType == 1) {
            return;
        }
        if (success) {
            // A start of 0 marks a first page: the playing row is refreshed, the manager is told,
            // and the list scrolls back to the top.
            if (start == 0) {
                this.adapter.setFriendsPlaying(playingItems);
                this.manager.notifyUserCleared();
                this.recyclerView.smoothScrollToPosition(0);
            }
            // The list path is taken unless a first page came back with no songs and no rooms,
            // which falls through to the empty state below.
            if (start != 0 || (circleItems.size() != 0 || rooms.size() != 0)) {
                this.noDataView.hide();
                this.adapter.setNoMore(false);
                // Load-more stays on only if hasMore is true and the page was full or held rooms;
                // for example, 12 songs, no rooms and hasMore true turn it off.
                this.adapter.setLoadMoreEnabled((circleItems.size() >= 20 || rooms.size() > 0) && hasMore);
                this.offset = nextOffset;
                // With zero songs, nextInt(0) would throw, so rooms are simply appended for zero
                // or one song.
                if (circleItems.size() <= 1) {
                    circleItems.addAll(rooms);
                } else {
                    Random random = new Random();
                    for (int index = rooms.size() - 1; index >= 0; index--) {
                        // Each room goes at a random index below the current size, so the last
                        // song stays last; for example, 2 songs and 1 room put the room first or
                        // second of 3.
                        circleItems.add(random.nextInt(circleItems.size()), rooms.get(index));
                    }
                }

                // The clear happens after the merge so a first page replaces old content while
                // later pages append.
                if (start == 0) {
                    this.items.clear();
                }
                this.items.addAll(circleItems);
                this.adapter.setTopSectionVisible(hasMore);
                this.adapter.setUserLists(recomUsers, otherRecomUsers);
                this.adapter.notifyDataSetChanged();
                return;
            }
            // An empty first page clears the list, stops load-more, shows the no-friends text and
            // drops the manager's cache.
            this.items.clear();
            this.adapter.setNoMore(true);
            this.adapter.notifyDataSetChanged();
            this.noDataView.setNoDataText(StringManager.getInstance().getString(R.string.no_friends));
            this.noDataView.show();
            this.manager.clearCache();
            return;
        }

        // On failure the items are kept and the adapter is switched to its reload state.
        this.adapter.enableReload();
        this.adapter.notifyDataSetChanged();
    }


    @Override
    public void onCachedSongsLoaded(ArrayList<SongFriendsCircleItem> circleItems) {
        this.loadingView.dismiss();
        // Only a non-null empty list shows the no-data view; null hides it.
        if (circleItems != null && circleItems.isEmpty()) {
            this.noDataView.show();
        } else {
            this.noDataView.hide();
        }
        ArrayList<SongFriendsCircleItem> currentItems = this.items;
        // Cached items are used only while nothing has been shown yet, so they never replace
        // loaded data.
        if (currentItems == null || currentItems.size() == 0) {
            if (this.adapter != null) {
                this.items.clear();
                this.items.addAll(circleItems);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_recommend, viewGroup, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.fragment_recommend_recycler_view);
        this.noDataView = (NoDataView2) view.findViewById(R.id.list_no_data);
        this.loadingView = (LoadingDialogView) view.findViewById(R.id.list_loading);
        this.refreshLayout = (HSingSwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // Pull-to-refresh is switched off here; the callbacks still reset its spinner.
        this.refreshLayout.setEnabled(false);
        this.loadingView.setVisibility(View.GONE);
        this.manager = SongFriendsManager.getInstance(getContext());
        // The listener is registered before the first request so that request's callback reaches
        // this fragment.
        this.manager.addListener(this);
        initRecyclerView();
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the shared manager from calling back into a destroyed
        // fragment.
        this.manager.removeListener(this);
        this.adapter.clear();
    }

    @Override
    public void onUserChanged(UserInfo user) {
        // The chorus list shows no user header, so a change of the signed-in user needs nothing.
    }

    /**
     * Opens the user's space page, passing the uid under the "uid" extra.
     */
    public void onUserClick(UserInfo userInfo) {
        Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
        intent.putExtra("uid", userInfo.uid);
        startActivity(intent);
    }
}
