/*
 * Lists the songs of type 2 that belong to the user passed in the launch intent, and lets that
 * user delete them. onCreate registers for event-bus codes, then initData reads the user and
 * starts a FriendsCircleSongLoader, and initViews wires songList into a WorksAdapter. Song lists
 * come back as events: 212 replaces the list and then asks MySongLoader for the first page (213),
 * and 215 appends the pages that onAction requests. A GetSongCount HTTP call fills chorusCount,
 * which the delete result (211) uses to broadcast the remaining total. songList is shared with the
 * adapter and changed in place, and selectedIndex links a click to the later delete result.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.WorksAdapter;
import com.quavovo.hsing.async.DeleteSongTask;
import com.quavovo.hsing.async.FriendsCircleSongLoader;
import com.quavovo.hsing.async.MySongLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.UserWorksFragment;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.ui.songfriends.SongFriendsShareDialog;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.JsonResponseUtil;
import com.quavovo.hsing.views.ToastUtil;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchChorusActivity extends BasicActivity implements Handler.Callback, EventBus.EventListener,
        HttpUtils.ResultCallback, View.OnClickListener, ActionCallback{

    /**
     * Position of the last clicked row. The click listener sets it, the confirm button and the 211
     * handler read it, so it must still point at the same song when the delete result arrives.
     */
    private int selectedIndex;
    private LinearLayoutManager layoutManager;
    private ConfirmDialog deleteDialog;
    private WorksAdapter adapter;
    /**
     * Backing list handed to WorksAdapter. It is changed in place and followed by
     * notifyDataSetChanged, never swapped for a new list.
     */
    private ArrayList<SongFriendsCircleItem> songList;
    private UserInfo userInfo;
    private Handler handler;
    private SongFriendsShareDialog popup;
    private FrameLayout launchLayout;
    private NoDataView2 noDataView;
    private RecyclerView recyclerView;
    /**
     * True when the logged-in user id equals the shown user's uid. It only decides whether adapter
     * rows are selectable.
     */
    private boolean isSelf;
    /**
     * Whether another page may be requested. A page of fewer than 20 items, or an empty result,
     * turns it off.
     */
    private boolean hasMore = false;
    /**
     * -1 until a GetSongCount response with result code 0 is parsed. While it stays -1 the
     * post-delete broadcast is skipped.
     */
    private int chorusCount = -1;
    /**
     * Successful deletions made in this screen, subtracted from chorusCount when broadcasting.
     */
    private int deletedCount = 0;
    private LoadingDialogView loadingView;

    /**
     * Builds the confirm dialog once and caches it in deleteDialog. "No" only cancels. "Yes" shows
     * a loading dialog and starts DeleteSongTask for the song at selectedIndex with type 2, and
     * its outcome comes back as event 211.
     */
    private ConfirmDialog createDeleteDialog(Activity activity){
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setGravity(Gravity.CENTER);
        deleteDialog.setTitle(ResourceProvider.getInstance().getString(R.string.confirm_delete));
        deleteDialog.setMessage(ResourceProvider.getInstance().getString(R.string.you_will_lost_praise_and_comment));
        deleteDialog.setNegativeButton(ResourceProvider.getInstance().getString(R.string.no),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int which) {
                        handle.cancel();
                    }
                });
        deleteDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.yes),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int which) {
                        deleteDialog.cancel();
                        LoadingDialog2.show(LaunchChorusActivity.this, ResourceProvider.getInstance().getString(R.string.deleting), true);
                        // selectedIndex is read at confirm time, so the song deleted is the one
                        // whose delete icon was tapped last.
                        new DeleteSongTask(songList.get(selectedIndex).mSong.SongId, 2).deleteSong();
                    }
                });

        return deleteDialog;
    }

    /**
     * Reads the user to show from the intent, sets isSelf and submits the first load to the
     * short-task pool. It must run before initViews, which hands songList to the adapter, and
     * before onCreate reads userInfo.uid for the count request.
     */
    private void initData(){
        LoadingDialog2.show(this, ResourceProvider.getInstance().getString(R.string.loading), true);
        int currentUserId = HSingApplication.getInstance().getUserId();
        userInfo = (UserInfo) getIntent().getSerializableExtra("launch_chorus_userinfo");
        int share_song_id = getIntent().getIntExtra("extra_share_song_id", 0);
        String share_song_url = getIntent().getStringExtra("extra_share_song_url");
        int share_type = getIntent().getIntExtra("extra_share_type", 2);
        SongFriendsCircleItem item = (SongFriendsCircleItem) getIntent().getSerializableExtra("extra_song_item");
        if (currentUserId == userInfo.uid){
            isSelf = true;
        }
        if(userInfo != null){
            // Loads songs of type 2 for this uid off the main thread, and results are handled in
            // onEvent.
            ThreadPoolManager.getInstance().executeShort(new FriendsCircleSongLoader(userInfo.uid, 2));
        }
        songList = new ArrayList<>();
        handler = new Handler(this);
    }

    private void initNoDataView(){
        noDataView = findViewById(R.id.launch_no_data_view);
        noDataView.setOnClickListener(this);
    }

    /**
     * Looks up the views and builds the adapter. With no network it shows the failed state and
     * closes the loading dialog opened in initData, but still builds the adapter so a later tap on
     * the no-data view can fill it.
     */
    private void initViews(){
        loadingView = (LoadingDialogView) findViewById(R.id.loading_view);
        launchLayout = findViewById(R.id.launch_layout);
        recyclerView = findViewById(R.id.launch_chorus_recycler_view);
        initNoDataView();
        if(!NetworkUtils.isNetworkConnected()){
            ToastUtil.showPlainText(HSingApplication.getInstance(),
                    ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
            noDataView.showLoadFailed();
            LoadingDialog2.dismiss();
        }
        // Both branches use adapter mode 5, and only the selectable flag differs.
        if (isSelf){
            adapter = new WorksAdapter(songList, 5);
            adapter.setSelectable(true);
        }else{
            adapter = new WorksAdapter(songList, 5);
            adapter.setSelectable(false);
        }
        setLifecycleListener(adapter);
        // The load-more callback is this activity's onAction, which fetches the next page.
        adapter.setLoadMoreListener(this);
        // Stores the tapped position in selectedIndex before dispatching. Gift, comment and
        // whole-row taps open FriendsSongActivity with flags 1, 2 and 0, and the delete icon opens
        // the confirm dialog.
        adapter.setClickListener(new IntPairCallback() {
            @Override
            public void onValuesChanged(int actionId, int position) {
                final SongFriendsCircleItem selectedItem = songList.get(position);
                selectedIndex = position;
                switch (actionId){
                    case R.id.song_friends_item_gift:
                        openFriendsSong(position, 1);
                        break;
                    case R.id.song_friends_item_comment:
                        openFriendsSong(position, 2);
                        break;
                    case R.id.song_friends_delete:
                        showDeleteDialog();
                        break;
                    case R.id.song_friends_layout:
                        openFriendsSong(position, 0);
                        break;
                    default:
                        break;
                }
            }
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void showNoData(){
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setNoDataText(ResourceProvider.getInstance().getString(R.string.no_works));
    }

    /**
     * Handles only request id 1, the GetSongCount call from onCreate. Nothing runs if the activity
     * is finishing or the HTTP code is not 200. A parse error leaves chorusCount at -1.
     */
    @Override
    public void onResult(int code, String response, int id, Object data) {
        if (isFinishing()){
            return;
        }

        if (200 != code){
            return;
        }

        switch (id){
            case 1:
                try {
                    JSONObject object = new JSONObject(response);
                    int rsp_code = JsonResponseUtil.getResultCode(object);

                    if (0 == rsp_code){
                        // Total stored only when the service's own result code is 0.
                        chorusCount = object.getInt("response_data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.code){
            // next page of songs
            case 215:
                // Hides the footer spinner that onAction showed before the uid check, so it clears
                // even when the message is for another user.
                if(loadingView != null){
                    loadingView.hide();
                }
                if (((int)msg.extra) != userInfo.uid){
                    return;
                }
                if(msg.isStale()){
                    return;
                }
                LoadingDialog2.show(this, ResourceProvider.getInstance().getString(R.string.loading), true);
                if(msg.success){
                    // Appends the page, and each item gets the shown user's info attached so rows
                    // can display the owner.
                    ArrayList<SongFriendsCircleItem> list = (ArrayList<SongFriendsCircleItem>) msg.data;
                    for(SongFriendsCircleItem item :list){
                        item.mUserInfo = userInfo;
                    }
                    songList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // For example a count of 20 keeps paging on, while 7 means this was the last
                    // page.
                    if((int)msg.count < 20){
                        hasMore = false;
                    }else{
                        hasMore = true;
                    }
                }else{
                    // Failures with a null extraData leave hasMore and the list unchanged.
                    if (msg.extraData != null){
                        // A failed page turns paging off only when extraData is true. Any other
                        // failure leaves hasMore as it was.
                        if ((boolean) msg.extraData){
                            hasMore = false;
                        }
                    }
                }
                adapter.setLoadMoreEnabled(hasMore);
                LoadingDialog2.dismiss();
                break;
            // first page of songs
            case 213:
                if(loadingView != null){
                    loadingView.hide();
                }
                if (((int)msg.extra) != userInfo.uid){
                    return;
                }
                // A stale first page is dropped only while the list is empty. If rows are already
                // shown, for instance from event 212, a stale page still replaces them.
                if(songList.size() == 0){
                    if(msg.isStale()){
                        return;
                    }
                }

                if (msg.success){
                    ArrayList<SongFriendsCircleItem> summaries = (ArrayList<SongFriendsCircleItem>) msg.data;
                    for (SongFriendsCircleItem item : summaries){
                        item.mUserInfo = userInfo;
                    }
                    // Clears before adding because the first page restarts the listing instead of
                    // extending it.
                    songList.clear();
                    songList.addAll(summaries);
                    adapter.notifyDataSetChanged();
                    noDataView.hide();
                    if((int)msg.count < 20){
                        hasMore = false;
                    }else{
                        hasMore = true;
                    }
                    adapter.setLoadMoreEnabled(hasMore);
                    return;
                }
                else {
                    // Only a failure flagged empty clears the list and shows the no-data text.
                    // Other failures keep whatever is already shown.
                    if (msg.empty) {
                        hasMore = false;
                        songList.clear();
                        adapter.notifyDataSetChanged();
                        adapter.setLoadMoreEnabled(hasMore);
                        showNoData();
                    }
                }
                LoadingDialog2.dismiss();
                break;
            case 212:
                // Event 212 carries the uid in arg, not extra.
                if (((int)msg.arg) != userInfo.uid){
                    return;
                }
                if (msg.success){
                    ArrayList<SongFriendsCircleItem> items = (ArrayList<SongFriendsCircleItem>) msg.data;
                    for (SongFriendsCircleItem item : items){
                        item.mUserInfo = userInfo;
                    }
                    // Paging stays off for this list. The 213 page requested below turns it back
                    // on when 20 or more items arrive.
                    hasMore = false;
                    songList.clear();
                    for (SongFriendsCircleItem item : items){
                        // Skips items that compare equal to one already added, so duplicates in
                        // the delivered list appear once.
                        if (!songList.contains(item)){
                            songList.add(item);
                        }
                    }
                    adapter.setLoadMoreEnabled(hasMore);
                    adapter.notifyDataSetChanged();
                }
                if(loadingView != null){
                    loadingView.show();
                }
                // Runs whether 212 succeeded or not: uid, cursor 0 for the first page, result code
                // 213, song type 2.
                new MySongLoader(userInfo.uid, 0, 213, 2).loadMySongs();
                LoadingDialog2.dismiss();
                break;
            // result of deleting a song
            case 211:
                LoadingDialog2.dismiss();
                if(msg.success){
                    try{
                        // Removes the row at selectedIndex. If that index is no longer valid, for
                        // instance after the list was replaced, the IndexOutOfBoundsException is
                        // caught and the list stays as it is.
                        songList.remove(selectedIndex);
                        adapter.notifyDataSetChanged();
                        if(songList.size() == 0){
                            showNoData();
                        }
                        Intent intent = new Intent(UserWorksFragment.ACCOMPANY_COUNT_ACTION);
                        // Counts every success, even before the total is known. For example a
                        // total of 10 and two deletions send the string "8" under chorusCount.
                        deletedCount++;
                        intent.putExtra("chorusCount", "" + (chorusCount - deletedCount));
                        if(-1 != chorusCount){
                            sendBroadcast(intent);
                        }
                    }catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }

                }else{
                    ToastUtil.showPlainText(getApplicationContext(),
                            ResourceProvider.getInstance().getString(R.string.delete_fail));
                }
                break;
            // Refreshes rows only for messages with id 1. The loading dialog is closed before the
            // stale check, so it closes even for stale messages.
            case 220:
                LoadingDialog2.dismiss();
                if (msg.isStale()){
                    return;
                }
                if (msg.id != 1){
                    break;
                }
                if (msg.success){
                    adapter.notifyDataSetChanged();
                }

                break;
            // Same refresh for messages with id 2, without touching the loading dialog.
            case 222:
                if (msg.isStale()){
                    return;
                }
                if (msg.id !=  2){
                    return;
                }
                if (msg.success){
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onAction() {
        if(hasMore){
            if(loadingView != null){
                loadingView.show();
            }
            new MySongLoader(userInfo.uid,
                    songList.get(songList.size() - 1).mSong.SongId,
                    215, 2).loadMySongs();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return true;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adapter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.launch_no_data_view:
                if(!NetworkUtils.isNetworkConnected()){
                    ToastUtil.showPlainText(HSingApplication.getInstance(),
                            ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
                    noDataView.showLoadFailed();
                    return;
                }else{
                    if(loadingView != null){
                        loadingView.show();
                    }
                    new MySongLoader(userInfo.uid, 0, 213, 2).loadMySongs();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_chorus);
        ToolbarHelper.setTitleWithBack(getToolbar(), this,
                ResourceProvider.getInstance().getString(R.string.launch_chorus_title), clickListener);
        EventBus.getInstance().register(this, 213, 211, 212, 215, 220, 221, 222, 223);
        initData();


        initViews();
        if(NetworkUtils.isNetworkConnected()){
            HashMap<String, Object> name = new HashMap<>();
            name.put("uid", userInfo.uid);
            name.put("token", HSingApplication.getInstance().getToken());
            name.put("action", "GetSongCount");
            name.put("type", 2);
            // Request id 1 routes the response to the case 1 branch of onResult.
            HttpUtils.request(UrlConfig.webIndexUrl, "GetSongCount", HttpUtils.HttpMethod.GET,
                    name, this, 1, null);
        }else{
            // With no network the count is never fetched, so chorusCount stays -1 and deletions
            // send no broadcast.
            if (loadingView != null){
                loadingView.hide();
            }
            ToastUtil.showPlainText(getApplicationContext(),
                    ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog2.dismiss();
        EventBus.getInstance().unregister(this);
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (popup != null){
            popup.dismiss();
            popup = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        adapter.clear();
    }

    /**
     * Opens the song viewer with the SongId of every row and the tapped position, so the viewer
     * can move through the whole list. The flag goes in extra_type: 0 for a row tap, 1 for gift, 2
     * for comment.
     */
    public void openFriendsSong(int index, int flag) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (songList != null) {
            for (int i = 0; i < songList.size(); ++i) {
                ids.add(songList.get(i).mSong.SongId);
            }
        }

        Intent intent = new Intent(LaunchChorusActivity.this, FriendsSongActivity.class);
        intent.putExtra("extra_ids", ids);
        intent.putExtra("extra_position", index);
        intent.putExtra("extra_type", flag);
        ActivityLauncher.launch(LaunchChorusActivity.this, intent);
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. The isShowing check keeps a second
     * tap from showing it twice.
     */
    public void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = createDeleteDialog(this);
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

}
