/*
 * Shows one tab of a clan's song feed: with extra_news_type 0 it shows the newest songs plus a
 * separately loaded pinned list, and with any other value it shows the best songs. Requests go out
 * through FamilyRequests and the replies come back as EventBus messages to onEvent. onEvent
 * appends pages to songs, rebuilds topSongs and sets each song's mClanStick and mClanBest flags.
 * Adapter callbacks drive paging (onAction) and taps (onValuesChanged, onSizeChanged). For members
 * whose userInfo.type is 1 or 2, confirm dialogs send status changes with operType 0, 1, 3 or 4,
 * and the 6816 reply then patches the local lists in place.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.ClanNewsAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.callback.SizeCallback;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.PreferenceStore;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;

public class ClanNewsFragment extends BasicLazyLoadFragment implements ActionCallback, IntPairCallback, View.OnClickListener, EventBus.EventListener, SizeCallback {
    private RecyclerView recyclerView;
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;

    /**
     * 0 selects the newest-plus-pinned tab and any other value selects the best tab; it is set
     * only from the arguments.
     */
    private int newsType = 0;
    private ClanNewsAdapter adapter;
    /**
     * Pinned songs, replaced as a whole on each 6810 reply; its size offsets row positions when a
     * song detail is opened.
     */
    private ArrayList<SongFriendsCircleItem> topSongs;
    /**
     * Paged song list that grows by appending each reply; the SongId of its last entry is the
     * cursor for the next page.
     */
    private ArrayList<SongFriendsCircleItem> songs;
    private Clan.ClanUserInfo userInfo;
    private Clan clan;

    //设置置顶弹框
    private ConfirmDialog topDialog;
    //删除置顶弹框
    private ConfirmDialog deleteTopDialog;
    //设置为精华
    private ConfirmDialog setBestDialog;
    //取消为精华
    private ConfirmDialog cancelBestDialog;

    /**
     * Reads the values as soon as arguments are set, so they are ready before onActivityCreated.
     * args must be non-null because getInt is called on it directly, and a missing clan or user
     * info stays null until initViews or a request dereferences it.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        newsType = args.getInt("extra_news_type", 0);
        clan = (Clan) args.getSerializable("extra_clan");
        userInfo = (Clan.ClanUserInfo) args.getSerializable("extra_clan_user_info");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clan_news, container, false);
    }

    /**
     * Needs the view from onCreateView and a non-null userInfo. It creates the empty lists that
     * onEvent later fills.
     */
    private void initViews() {
        loadingView = getView().findViewById(R.id.loading_view);
        noDataView = getView().findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(this);

        topSongs = new ArrayList<>();
        songs = new ArrayList<>();

        adapter = new ClanNewsAdapter(songs, 7);
        int myFamilyIdentity = userInfo.type;
        //我创建的和我的管理者可以进行置顶、精华操作
        if(myFamilyIdentity == 2 || myFamilyIdentity == 1){
            adapter.setSelectable(true);
        }
        setVisibleCallback(adapter);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        adapter.setLoadMoreListener(this);
        recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Without an item animator, rows redrawn by refreshPosition or notifyDataSetChanged change
        // without an animation.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A cursor of 0 asks for the first page. The newest tab sends two requests, one for the song
     * page and one for the pinned list, while the best tab sends one. The empty-view retry also
     * calls this.
     */
    private void requestList() {
        if (newsType == 0) {
            FamilyRequests.getInstance().getFamilySongList(clan.fid, 0, 6808);
            FamilyRequests.getInstance().getFamilySongList(clan.fid, 0, 6810);
        } else {
            FamilyRequests.getInstance().getFamilySongList(clan.fid, 0, 6809);
        }
    }

    /**
     * The event ids are registered before the requests are sent, so the replies can reach onEvent.
     * Both tab types listen for 6816, the pin/best result.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (newsType == 0) {
            EventBus.getInstance().register(this, 6808, 6810, 6816);
        } else {
            EventBus.getInstance().register(this, 6809, 6816);
        }
        initViews();
        requestList();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
    }

    /**
     * Load more uses the SongId of the last loaded song as the cursor. An empty list returns early
     * because there is no cursor and get(size - 1) would throw. The newest tab asks only for the
     * next song page, not the pinned list.
     */
    @Override
    public void onAction() {
        if(songs.size() == 0) {
            return;
        }
        if (newsType == 0) {
            FamilyRequests.getInstance().getFamilySongList(clan.fid, songs.get(songs.size() - 1).mSong.SongId, 6808);
        } else {
            FamilyRequests.getInstance().getFamilySongList(clan.fid, songs.get(songs.size() - 1).mSong.SongId, 6809);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Messages are dropped once the host activity is gone or the fragment is detached, because
        // every handler below touches views or shows dialogs.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        // Pinning was refused because the pinned list is full
        if (message.eventId == 6816 && message.errorCode == 40001) {
            // Only the tab the user is looking at shows the full-list dialog. position comes back
            // in the request's Bundle (requestTag), as sent with the original request.
            if (getUserVisibleHint()) {
                Bundle bundle = (Bundle) message.requestTag;
                SongFriendsCircleItem item = (SongFriendsCircleItem) bundle.getSerializable("item");
                if (item != null) {
                    int position = bundle.getInt("position");
                    // Passing true forces the full-list tip and sends the full flag on confirm,
                    // even when topSongs holds fewer than three entries.
                    showSetTopDialog(item, true, position);
                }
            }
        } else if (message.eventId != 6816 || newsType != 0) {
            message.consume();
        }

        switch (message.eventId) {
            // newest songs / best songs
            case 6808:
            case 6809:
                if (message.success) {
                    // Data may be null or empty; in either case the adapter is still notified and
                    // load more is recomputed.
                    ArrayList<SongFriendsCircleItem> mList = (ArrayList<SongFriendsCircleItem>) message.data;
                    if (mList != null && mList.size() != 0) {
                        // The top song id is stored only for the first newest page, while songs is
                        // still empty. For example, a first reply of ids 905, 880 stores 905, and
                        // later pages leave it unchanged.
                        if (message.eventId == 6808 && songs.size() == 0) {
                            PreferenceStore.getInstance().putInt2("key_my_clan_newest_song_id", mList.get(0).mSong.getSongId());
                        }
                        songs.addAll(mList);
                    }
                    adapter.notifyDataSetChanged();
                    // param is read as an int count, and load more stays on only when it is at
                    // least 10, so a count of 7 ends paging.
                    int reqCount = (int) message.param;
                    adapter.setLoadMoreEnabled(reqCount >= 10);
                }
                // This runs on failure too. An empty list shows the load-failed view on a network
                // error, and otherwise shows the empty text for this tab.
                if (songs.size() != 0) {
                    noDataView.hide();
                } else {
                    if (message.networkError) {
                        noDataView.showLoadFailed();
                    } else {
                        noDataView.showNoDataText();
                        if (message.eventId == 6808) {
                            noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_works));
                        } else {
                            noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_best_work));
                        }
                    }
                }
                break;
            // pinned songs
            case 6810:
                if (message.success) {
                    ArrayList<SongFriendsCircleItem> mList = (ArrayList<SongFriendsCircleItem>) message.data;
                    // The pinned list is replaced rather than merged, so a null payload leaves it
                    // empty.
                    topSongs.clear();
                    if (mList != null) {
                        topSongs.addAll(mList);
                    }
                    // Each loaded song's pinned flag is recomputed by SongId match against the new
                    // pinned list. For example, songs 11 and 12 with pinned 12 leave 11 at 0 and
                    // set 12 to 1. The cost is songs times pinned.
                    for (SongFriendsCircleItem song : songs) {
                        song.mClanStick = 0;
                        for (SongFriendsCircleItem topSong : topSongs) {
                            if (song.mSong.SongId == topSong.mSong.SongId) {
                                song.mClanStick = 1;
                                break;
                            }
                        }
                    }
                    adapter.updateItems(topSongs);
                }
                break;
            // result of a pin / best operation
            case 6816:
                // Hides the loading view that the dialog confirm showed, whether or not the
                // operation succeeded.
                loadingView.hide();
                if (message.success) {
                    int requestId = (int) message.data;
                    // On success, param carries the request's Bundle with operType, position and
                    // item, the same fields the refusal branch reads from requestTag.
                    Bundle bundle = (Bundle) message.param;
                    int operType = bundle.getInt("operType");
                    int position = bundle.getInt("position");
                    SongFriendsCircleItem item = (SongFriendsCircleItem) bundle.getSerializable("item");
                    // Unpin clears the flag on the matching song and redraws the row. The newest
                    // tab also toasts and reloads the pinned list, whose 6810 reply recomputes
                    // every flag.
                    if (operType == 0) {
                        for (SongFriendsCircleItem circleItem : songs) {
                            if (circleItem.mSong.SongId == item.mSong.SongId) {
                                circleItem.mClanStick = 0;
                                break;
                            }
                        }
                        adapter.refreshPosition(position);
                        if (newsType == 0) {
                            ToastUtil.show(getActivity(), ResourceHelper.getInstance().getString(R.string.cancel_be_top_success));
                            FamilyRequests.getInstance().getFamilySongList(clan.fid, 0, 6810);
                        }
                    } else if (operType == 1) {
                        for (SongFriendsCircleItem circleItem : songs) {
                            if (circleItem.mSong.SongId == item.mSong.SongId) {
                                circleItem.mClanStick = 1;
                                break;
                            }
                        }
                        adapter.refreshPosition(position);
                        if (newsType == 0) {
                            ToastUtil.show(getActivity(), ResourceHelper.getInstance().getString(R.string.be_top_success));
                            FamilyRequests.getInstance().getFamilySongList(clan.fid, 0, 6810);
                        }
                    } else if (operType == 3) {
                        // Set best flags the matching song, and here isBest means a match was
                        // found. In the best tab, a song not yet listed is put first so it appears
                        // without a reload, and the empty view is hidden.
                        boolean isBest = false;
                        for (SongFriendsCircleItem circleItem : songs) {
                            if (circleItem.mSong.SongId == item.mSong.SongId) {
                                isBest = true;
                                circleItem.mClanBest = 1;
                                break;
                            }
                        }
                        if (newsType == 1) {
                            if (!isBest) {
                                songs.add(0, item);
                                if (songs.size() != 0) {
                                    noDataView.hide();
                                }
                            }
                        }
                        adapter.refreshPosition(position);
                        if (newsType == 0) {
                            ToastUtil.show(getActivity(), ResourceHelper.getInstance().getString(R.string.clan_set_best_success));
                        }
                    } else if (operType == 4) {
                        // Here isBest stays true when nothing matches. On a match, item is
                        // replaced by the list's own entry, so songs.remove takes out that exact
                        // entry. In the best tab the song is removed, and an emptied list shows
                        // the no-best text.
                        boolean isBest = true;
                        for (SongFriendsCircleItem circleItem : songs) {
                            if (circleItem.mSong.SongId == item.mSong.SongId) {
                                circleItem.mClanBest = 0;
                                item = circleItem;
                                isBest = false;
                                break;
                            }
                        }
                        if (newsType == 1) {
                            if (!isBest) {
                                songs.remove(item);
                                if (songs.size() == 0) {
                                    noDataView.showNoDataText();
                                    noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_best_work));
                                }
                            }
                        }
                        adapter.refreshPosition(position);
                        if (newsType == 0) {
                            ToastUtil.show(getActivity(), ResourceHelper.getInstance().getString(R.string.clan_delete_best_success));
                        }
                    }else{
                        return;
                    }
                }
                break;
        }
    }

    /**
     * 点击作品操作
     */
    @Override
    public void onValuesChanged(int viewId, int position) {
        // For song rows, position indexes songs. Opening a detail adds topSongs.size() because
        // openSongDetail lists the pinned ids first; for example, with 2 pinned songs, tapping
        // songs[3] opens index 5. Gift and comment taps open with function 1 and 2, and a plain
        // tap with 0.
        switch (viewId) {
            // Toggles best status: a best song offers cancel, and any other song offers set.
            case R.id.song_friends_other:
                SongFriendsCircleItem songFriendsCircleItem = songs.get(position);
                if (songFriendsCircleItem.isClanBest()) {
                    showCancelBestDialog(songFriendsCircleItem, position);
                } else {
                    showSetBestDialog(songFriendsCircleItem, position);
                }
                break;
            case R.id.song_friends_item_gift:
                openSongDetail(position + topSongs.size(), 1);
                break;
            case R.id.song_friends_item_comment:
                openSongDetail(position + topSongs.size(), 2);
                break;
            case R.id.song_friends_layout:
                openSongDetail(position + topSongs.size(), 0);
                break;
            // Toggles pinned status, using the locally held mClanStick flag.
            case R.id.song_top:
                SongFriendsCircleItem songCircleItem = songs.get(position);
                if (songCircleItem.isClanStick()) {
                    showDeleteTopDialog(songCircleItem, position);
                } else {
                    showSetTopDialog(songCircleItem, false, position);
                }
                break;
            case R.id.song_friends_layout_clan_best:
                // The position is used without an offset, so it indexes the leading pinned ids of
                // the detail list.
                openSongDetail(position, 0);
                break;
        }
    }

    @Override
    public void onSizeChanged(int viewId, int position) {

        // Only for this layout and for identity 1 or 2: position indexes topSongs, and the only
        // action offered is unpinning.
        switch (viewId) {
            case R.id.song_friends_layout_clan_best:
                int mFamilyIdentity = userInfo.type;
                //我创建的和我的管理者可以进行置顶、精华操作
                if(mFamilyIdentity == 2 || mFamilyIdentity == 1){
                    SongFriendsCircleItem circleItem = topSongs.get(position);
                    showDeleteTopDialog(circleItem, position);
                }
                break;
        }
    }

    /**
     * Shows the full tip when isCanceled is true or when three or more songs are pinned locally,
     * and sends that state as the fourth argument. The dialog and its cancel button are built
     * once. The positive button is replaced on each call so it captures the current item, position
     * and flag, and finalFulled holds the flag because the inner class needs an effectively final
     * value.
     */
    private void showSetTopDialog(SongFriendsCircleItem item, boolean isCanceled, int position) {
        String tipStr = ResourceHelper.getInstance().getString(R.string.clan_set_top_tip);
        boolean fulled = false;
        if (isCanceled || topSongs.size() >= 3) {
            fulled = true;
            tipStr = ResourceHelper.getInstance().getString(R.string.clan_set_top_full_tip);
        }
        if (topDialog == null) {
            topDialog = new ConfirmDialog(getActivity());
            topDialog.setGravity(Gravity.CENTER);
            topDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new DialogButtonListener() {
                @Override
                public void onClick(DialogHandle dialog, int item) {
                    dialog.cancel();
                }
            });
        }
        boolean finalFulled = fulled;
        topDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm_be_top), new DialogButtonListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                loadingView.show();
                FamilyRequests.getInstance().setFamilySongStatus(clan.fid, item, 1, finalFulled, position);
            }
        });
        topDialog.setMessage(tipStr);
        topDialog.show();
    }

    /**
     * The message is fixed, so it is set only at creation. The positive button is rebuilt each
     * time and sends operType 0 with the full flag false.
     */
    private void showDeleteTopDialog(SongFriendsCircleItem item, int position) {
        if (deleteTopDialog == null) {
            deleteTopDialog = new ConfirmDialog(getActivity());
            deleteTopDialog.setGravity(Gravity.CENTER);
            deleteTopDialog.setMessage(ResourceHelper.getInstance().getString(R.string.delete_top_tip));
            deleteTopDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new DialogButtonListener() {
                @Override
                public void onClick(DialogHandle dialog, int item) {
                    dialog.cancel();
                }
            });
        }
        deleteTopDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new DialogButtonListener() {
            @Override
            public void onClick(DialogHandle dialog, int op) {
                dialog.cancel();
                loadingView.show();
                FamilyRequests.getInstance().setFamilySongStatus(clan.fid, item, 0, false, position);
            }
        });
        deleteTopDialog.show();
    }

    /**
     * Same reuse pattern as the other dialogs; confirming sends operType 3, which the 6816 handler
     * treats as set best.
     */
    private void showSetBestDialog(SongFriendsCircleItem item, int position) {
        if (setBestDialog == null) {
            setBestDialog = new ConfirmDialog(getActivity());
            setBestDialog.setGravity(Gravity.CENTER);
            setBestDialog.setMessage(ResourceHelper.getInstance().getString(R.string.clan_set_best_tip));
            setBestDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new DialogButtonListener() {
                @Override
                public void onClick(DialogHandle dialog, int item) {
                    dialog.cancel();
                }
            });
        }
        setBestDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.clan_set_best), new DialogButtonListener() {
            @Override
            public void onClick(DialogHandle dialog, int op) {
                dialog.cancel();
                loadingView.show();
                FamilyRequests.getInstance().setFamilySongStatus(clan.fid, item, 3, false, position);
            }
        });
        setBestDialog.show();
    }

    /**
     * Confirming sends operType 4, which the 6816 handler treats as cancel best.
     */
    private void showCancelBestDialog(SongFriendsCircleItem item, int position) {
        if (cancelBestDialog == null) {
            cancelBestDialog = new ConfirmDialog(getActivity());
            cancelBestDialog.setGravity(Gravity.CENTER);
            cancelBestDialog.setMessage(ResourceHelper.getInstance().getString(R.string.clan_cancel_best_tip));
            cancelBestDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new DialogButtonListener() {
                @Override
                public void onClick(DialogHandle dialog, int item) {
                    dialog.cancel();
                }
            });
        }
        cancelBestDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new DialogButtonListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                loadingView.show();
                FamilyRequests.getInstance().setFamilySongStatus(clan.fid, item, 4, false, position);
            }
        });
        cancelBestDialog.show();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The empty view's click listener is this fragment, so tapping its root reloads from the
        // first page. The tracking call runs for every click.
        if (v.getId() == R.id.no_data_root_layout) {
            requestList();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * head is an index into a combined id list, with pinned ids first and then loaded songs, and a
     * negative head opens nothing. function goes out as extra_type: 1 for gift, 2 for comment and
     * 0 for a plain tap.
     */
    public void openSongDetail(int head, int function) {
        if (head < 0) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        if (topSongs != null) {
            for (int i = 0; i < topSongs.size(); i++) {
                ids.add(topSongs.get(i).mSong.SongId);
            }
        }
        if (songs != null) {
            for (int i = 0; i < songs.size(); i++) {
                ids.add(songs.get(i).mSong.SongId);
            }
        }
        Intent intent = new Intent(getActivity(), FriendsSongActivity.class);
        intent.putExtra("extra_ids", ids);
        intent.putExtra("extra_position", head);
        intent.putExtra("extra_type", function);
        ActivityUtil.startActivity(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are handed to the adapter.
        adapter.handleActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus and dismisses any dialog that was created, then clears
        // the adapter.
        EventBus.getInstance().unregister(this);
        if (topDialog != null) {
            topDialog.dismiss();
        }
        if (deleteTopDialog != null) {
            deleteTopDialog.dismiss();
        }
        if (setBestDialog != null) {
            setBestDialog.dismiss();
        }
        if (cancelBestDialog != null) {
            cancelBestDialog.dismiss();
        }
        adapter.clear();
    }
}
