/*
 * Lists the user's friends in pages of 20 and lets them be searched by nickname. When nothing is
 * cached, loadFriends asks the relation manager for list type 3. Event 307 fills allFriendItems
 * with the full list, event 310 success starts a FocusUserLoader for the current page, and event
 * 308 delivers user infos that bindUserInfo attaches while it rebuilds the shown list and its
 * cache. A non-empty keyword switches to search mode: results arrive as event 311 and are paged by
 * searchOffset, and clearing the keyword restores the cached browse list. Load-more calls from the
 * adapter reach onAction, which pages whichever mode is active.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.FriendsAdapter;
import com.quavovo.hsing.async.FocusUserLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsFriendsFragment extends Fragment
        implements EventBus.EventListener, IntPairCallback, TextWatcher, View.OnClickListener, ActionCallback {
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance
     * and the same root is returned again.
     */
    private View rootView;
    private EditText searchEdit;
    private Button deleteButton;
    private NoDataView2 emptyView;
    private LoadingDialogView loadingView;
    private ConfirmDialog searchDialog;

    private FriendsAdapter friendsAdapter;
    /**
     * The list the adapter shows. The adapter holds this instance, so it is refilled in place.
     */
    private ArrayList<UserItem> friendItems = new ArrayList();
    /**
     * A snapshot of the last browse-mode list. It is restored when the search keyword is cleared
     * and lets loadFriends skip the network request.
     */
    private ArrayList<UserItem> cachedItems = new ArrayList();
    /**
     * The full friend list from event 307. friendItems shows a prefix of it, the first (pageIndex
     * + 1) * 20 entries.
     */
    private ArrayList<UserItem> allFriendItems = new ArrayList();
    /**
     * The trimmed search text. Empty means browse mode, where search replies are ignored.
     */
    private String searchKeyword = "";
    /**
     * The start offset of the current search page. It is reset to 0 when the keyword changes, and
     * 0 marks the first page for isFirstPage.
     */
    private int searchOffset;
    /**
     * The zero-based browse page, each page holding 20 friends. onAction increments it.
     */
    private int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_contacts_friends, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getInstance().addListener(this, new int[]{308, 307, 310, 311});
        initViews();
    }

    /**
     * Unregisters from events, releases the dialogs, and clears and drops the three lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeListener(this);
        if (loadingView != null) {
            loadingView.hide();
            loadingView = null;
        }
        if (searchDialog != null) {
            searchDialog.dismiss();
            searchDialog = null;
        }
        if(friendItems != null){
            friendItems.clear();
            friendItems = null;
        }
        if(cachedItems != null){
            cachedItems.clear();
            cachedItems = null;
        }
        if(allFriendItems != null){
            allFriendItems.clear();
            allFriendItems = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading view is shown only when nothing is displayed yet; loadFriends hides it again
        // if a cache exists.
        if (friendItems == null || friendItems.size() == 0) {
            if (loadingView != null) {
                loadingView.show();
            }
        }
        loadFriends();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadingView != null) {
            loadingView.hide();
        }
        KeyboardUtils.hideKeyboard(searchEdit);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Does the same work as onStart when the fragment becomes visible. When hidden, it hides
        // the loader and the keyboard.
        if (isVisibleToUser) {
            if (friendItems == null || friendItems.size() == 0) {
                if (loadingView != null) {
                    loadingView.show();
                }
            }
            loadFriends();
        } else {
            if (loadingView != null) {
                loadingView.hide();
            }
            KeyboardUtils.hideKeyboard(searchEdit);
        }
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void initViews() {
        searchEdit = (EditText) rootView.findViewById(R.id.search_focus_friend_edittext);
        searchEdit.setHint(ResourceHelper.getInstance().getString(R.string.search_friends_nick));
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                HashMap<String,String> perproty = new HashMap<>();
                perproty.put("click_content", "好友页-点击搜索好友");
                ReportUtil.trackAppClick(perproty);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        deleteButton = (Button) rootView.findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.INVISIBLE);

        emptyView = (NoDataView2) rootView.findViewById(R.id.emptyview);
        emptyView.setNoDataText(R.string.no_friends);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.INVISIBLE);
                // Lets the user retry from the empty or failed state; loadingView is assigned
                // below, before any click can happen.
                loadingView.show();
                loadFriends();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        loadingView = (LoadingDialogView) rootView.findViewById(R.id.loading_view);

        // The adapter shares friendItems. Its load-more listener is this fragment, so reaching the
        // end calls onAction.
        friendsAdapter = new FriendsAdapter(friendItems, this);
        friendsAdapter.setLoadMoreListener(this);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.listview);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(friendsAdapter);

        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = ScreenUtil.dpToPx(6.0F);
            }
        });
    }

    /**
     * Ignored while a search keyword is active, so it cannot overwrite search results. Worked
     * example: pageIndex 1 with 45 friends gives startIndex 20 and endIndex 40. The shown list
     * becomes the first 40 friends, infos are attached to items 20 to 39 only, and hasMore is true
     * because 40 < 45. Earlier pages keep their infos because the item objects are shared with
     * allFriendItems.
     */
    private void bindUserInfo(SparseArray<UserInfo> infos) {
        if (!TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        int startIndex = pageIndex * 20;
        int totalSize = allFriendItems.size();
        // Clamped to the list size, so the last page can be short. For example, pageIndex 2 with
        // 45 friends gives endIndex 45.
        int endIndex = Math.min(startIndex + 20, totalSize);
        List<UserItem> subList = allFriendItems.subList(0, endIndex);
        friendItems.clear();
        friendItems.addAll(subList);
        while(startIndex < endIndex){
            UserItem item = friendItems.get(startIndex);
            UserInfo info = infos.get(item.mUid);
            if(info != null){
                item.mUserInfo = info;
            }
            ++startIndex;
        }
        boolean hasMore = friendItems.size() < totalSize;
        friendsAdapter.setLoadMoreEnabled(hasMore);
        friendsAdapter.setNoMore(!hasMore);
        friendsAdapter.notifyDataSetChanged();
        // Caches the browse list so that clearing a search can restore it without reloading.
        cachedItems.clear();
        cachedItems.addAll(this.friendItems);
    }

    // IntPairCallback: clicks on a friend item
    @Override
    public void onValuesChanged(int actionId, int index) {
        // Indexes come from the adapter. Out-of-range positions and items with no user info yet
        // are ignored.
        if(index >= friendItems.size()){
            return;
        }
        UserInfo userInfo = friendItems.get(index).mUserInfo;
        if(userInfo == null){
            return;
        }
        switch (actionId){
            case R.id.user_item_action_tv: // chat
            {
                Intent intent = new Intent(getActivity(), PrivateChatActivity.class);
                intent.putExtra("opposite_uid", userInfo.uid);
                intent.putExtra("opposite_nick", userInfo.nick);
                startActivity(intent);
                HashMap<String,String> perproty = new HashMap<>();
                perproty.put("click_content", "好友页-点击私信");
                ReportUtil.trackAppClick(perproty);
            }
                break;
            case R.id.user_item_layout: // jump user space
            {
                Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                intent.putExtra("uid", userInfo.uid);
                startActivity(intent);
                HashMap<String,String> perproty = new HashMap<>();
                perproty.put("click_content", "好友页-点击头像跳个人页");
                ReportUtil.trackAppClick(perproty);}
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // reset offset for new keyword;
        if (!keyword.equals(searchKeyword)) {
            searchOffset = 0;
        }
        searchKeyword = keyword;
        if (TextUtils.isEmpty(searchKeyword)) {
            // Back in browse mode, the cached page is restored and load-more stays on only while
            // the cache is shorter than the full list.
            friendItems.clear();
            friendItems.addAll(cachedItems);
            boolean hasMore = friendItems.size() < allFriendItems.size();
            friendsAdapter.setLoadMoreEnabled(hasMore);
            friendsAdapter.setNoMore(!hasMore);
            friendsAdapter.setKeyword(null);
            friendsAdapter.notifyDataSetChanged();
        } else {
            RelationManager manager = RelationManager.getInstance();
            // The result arrives as event 311, tagged with the keyword it was made for.
            manager.searchFriends(searchKeyword, searchOffset, searchOffset + 20);
        }

        if (TextUtils.isEmpty(searchKeyword)) {
            deleteButton.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        switch (message.type) {
            case 311:
            {
                // keyword 是否是这一次的搜索
                String keyword = (String)message.tag;
                // Drops replies for a keyword that is no longer current, so stale results cannot
                // replace newer ones. The tag must be a non-null String.
                if(!keyword.equals(searchKeyword)){
                    return;
                }
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (message.success) {
                    ArrayList<UserItem> items = (ArrayList) message.result;
                    // The count is read before appendSearchResults, because that method clears the
                    // passed list.
                    int resultCount = items.size();
                    appendSearchResults(items, keyword);
                    HashMap<String,String> perproty = new HashMap<>();
                    perproty.put("search_result",""+resultCount);
                    perproty.put("$screen_name","好友页-搜索好友结果");
                    ReportUtil.trackScreenView(perproty);
                }else {
                    // A failed first page clears the list and shows the failed state. A failed
                    // later page keeps the shown results and lets the adapter offer a reload.
                    if (isFirstPage()) {
                        friendItems.clear();
                        emptyView.showLoadFailed();
                    } else {
                        friendsAdapter.enableReload();
                    }
                    friendsAdapter.notifyDataSetChanged();
                }
            }
                break;
            case 307:
                if (friendItems == null) {
                    friendItems = new ArrayList();
                }
                // An empty reply clears the shown list and shows the empty view.
                if (message.empty) {
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    friendItems.clear();
                    friendsAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    // Only allFriendItems is filled here. friendItems stays empty until event 308
                    // brings infos and bindUserInfo copies the page in.
                    friendItems.clear();
                    allFriendItems.clear();
                    if(message.data != null){
                        ArrayList<UserItem> items = (ArrayList)message.data;
                        allFriendItems.addAll(items);
                        friendsAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.INVISIBLE);
                    }else if (message.requestError) {
                        if (loadingView != null) {
                            loadingView.hide();
                        }
                        emptyView.showLoadFailed();
                    }
                }
                break;
            case 308:
                if (loadingView != null) {
                    loadingView.hide();
                }
                SparseArray<UserInfo> infos = (SparseArray) message.data;
                bindUserInfo(infos);
                break;
            case 310:
                if (message.success){
                    // Loads the current browse page; its infos are applied by bindUserInfo when
                    // event 308 arrives.
                    ThreadPoolManager.getInstance().executeLong(new
                            FocusUserLoader(pageIndex, 3));
                }else {
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    emptyView.showLoadFailed();
                }
                break;
            default:
                break;
        }
    }

    private void appendSearchResults(ArrayList<UserItem> items, String keyword) {
        // A full page of 20 results is taken to mean more may follow, while a shorter page turns
        // load-more off.
        boolean hasMore = items.size() >= 20;
        friendsAdapter.setLoadMoreEnabled(hasMore);
        friendsAdapter.setNoMore(!hasMore);
        if (items.size() > 0) {
            friendsAdapter.setKeyword(keyword);
            // The first page replaces the shown list, and later pages are appended to it.
            if(isFirstPage()){
                friendItems.clear();
            }
            friendItems.addAll(items);
        } else {
            // Only the first page shows the "can't find" empty state; an empty later page just
            // ends paging.
            if(isFirstPage()){
                friendItems.clear();
                emptyView.setNoDataText(R.string.cant_find_friend);
                emptyView.showNoData();
            }
        }
        friendsAdapter.notifyDataSetChanged();
        // Empties the list that came with the event once its items have been copied into
        // friendItems.
        items.clear();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the delete button uses this listener. Clearing the text triggers afterTextChanged
        // with an empty keyword, which restores the browse list.
        searchEdit.setText("");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void loadFriends() {
        // A non-empty cache means a list was already built, so no request is sent and the loader
        // is just hidden.
        if (cachedItems.size() > 0) {
            if (loadingView != null) {
                loadingView.hide();
            }
        } else if (NetworkUtils.isNetworkConnected()) {
            RelationManager.getInstance().requestListByType(3);
        } else {
            if (loadingView != null) {
                loadingView.hide();
            }
            if (emptyView != null) {
                emptyView.showLoadFailed();
            }
        }
    }

    /**
     * In browse mode it loads the next page through FocusUserLoader, with bindUserInfo applying it
     * on event 308. In search mode it moves the offset forward by 20 and searches again, with the
     * result arriving as event 311.
     */
    @Override
    public void onAction() { // loadmore
        if (TextUtils.isEmpty(searchKeyword)) {
            ++pageIndex;
            ThreadPoolManager.getInstance().executeLong(new
                    FocusUserLoader(pageIndex, 3));
        } else {
            searchOffset += 20;
            RelationManager.getInstance().searchFriends(searchKeyword, searchOffset, 20);
        }

    }

    /**
     * Refers to search paging only; browse paging uses pageIndex instead.
     */
    private boolean isFirstPage() {
        return searchOffset == 0;
    }

}
