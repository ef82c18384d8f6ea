/*
 * Lets the user pick up to five friends for a chorus invite and returns them as the
 * `invite_friend_list` result extra. `onCreate` registers for events 306, 307 and 308, builds the
 * views, then starts a background friend loader and restores any earlier selection from the
 * intent. Event 307 fills `allFriends`, which is the adapter's own list, while 306 and 308 supply
 * `UserInfo` by uid to fill in rows. The search box narrows `allFriends` in place and keeps the
 * full list in `filteredBackup` until the box is emptied. `checkedFriends` drives both the row
 * check marks and the avatar strip in `checkedContainer`, which is rebuilt on every change.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.async.FocusUserLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RoundImageListLayout;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.ToastUtil;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendChorusActivity extends BasicActivity implements View.OnClickListener, EventBus.EventListener {
    private Button deleteButton, sureButton;
    private EditText searchEditText;
    /**
     * `allFriends` is the same list instance the adapter displays, so it is changed in place
     * rather than replaced. `filteredBackup` is non-empty only while a search is active.
     */
    private ArrayList<UserItem> allFriends, filteredBackup, checkedFriends;
    private RecyclerView friendRecyclerView;
    private FriendListAdapter friendAdapter;
    private RelativeLayout dataFragmentLayout, checkedContainer;
    private LoadingDialog loadingDialog;
    private NoDataView2 emptyView;
    private RoundImageListLayout checkedImageListLayout;

    /**
     * Rebuilds the whole avatar strip with 8dp/8dp/0/0 spacing instead of appending one avatar.
     * The row click handler has already checked the five-friend limit and that the uid is not yet
     * selected. Notifying the adapter redraws every row's check mark.
     */
    private void addCheckedFriend(UserItem checkedFriend) {
        checkedContainer.removeAllViews();
        checkedFriends.add(checkedFriend);
        checkedImageListLayout = new RoundImageListLayout(InviteFriendChorusActivity.this, checkedFriends, friendAdapter, true, true, RoundImageListLayout.Alignment.LEFT, ScreenUtil.dpToPxWithContext(InviteFriendChorusActivity.this, 8), ScreenUtil.dpToPxWithContext(InviteFriendChorusActivity.this, 8), ScreenUtil.dpToPxWithContext(InviteFriendChorusActivity.this, 0), ScreenUtil.dpToPxWithContext(InviteFriendChorusActivity.this, 0));
        checkedContainer.addView(checkedImageListLayout);

        friendAdapter.notifyDataSetChanged();
    }

    /**
     * The loader runs on the long-task pool, so this call does not fill the list itself; that
     * happens later in `onEvent`.
     */
    private void loadInviteList() {
        ThreadPoolManager.getInstance().executeLong(new FocusUserLoader(-100, 3));

        Intent intent = getIntent();
        // A prior selection is restored only when the activity is started with this action. The
        // extras list then replaces checkedFriends on the first load only.
        if ("action_invite_friend_list".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Later calls, such as the retry from the error view, keep the current selection
                // but still rebuild the strip.
                if (checkedImageListLayout == null) {
                    checkedFriends = (ArrayList<UserItem>) extras.getSerializable("invite_friend_list");
                }
                checkedContainer.removeAllViews();
                checkedImageListLayout = new RoundImageListLayout(InviteFriendChorusActivity.this, checkedFriends, friendAdapter, true, true, RoundImageListLayout.Alignment.LEFT, ScreenUtil.dpToPxWithContext(this, 8), ScreenUtil.dpToPxWithContext(InviteFriendChorusActivity.this, 8), ScreenUtil.dpToPxWithContext(this, 0), ScreenUtil.dpToPxWithContext(this, 0));
                checkedContainer.addView(checkedImageListLayout);

                friendAdapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * Runs from `onCreate` and again from the error view's retry. The lists are created only when
     * null, so a retry keeps their contents, but a new adapter is built over the same `allFriends`
     * each time.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        if (allFriends == null) {
            allFriends = new ArrayList<>();
        } else {
            friendAdapter.notifyDataSetChanged();

        }
        if (filteredBackup == null) {
            filteredBackup = new ArrayList<>();
        }
        if (checkedFriends == null) {
            checkedFriends = new ArrayList<>();
        }

        friendAdapter = new FriendListAdapter(allFriends, InviteFriendChorusActivity.this);
        dataFragmentLayout = (RelativeLayout) findViewById(R.id.invite_chorus_data_fragment);
        emptyView = (NoDataView2) findViewById(R.id.emptyview);
        // Initial visibility depends only on connectivity. The offline empty view's click listener
        // records the click for analytics and does nothing else.
        if (NetworkUtils.isNetworkConnected()) {
            dataFragmentLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            dataFragmentLayout.setVisibility(View.GONE);
            emptyView.setNoDataText(R.string.no_net);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            emptyView.showError();
        }
        searchEditText = (EditText) findViewById(R.id.invite_chorus_search_et);
        searchEditText.setHint(ResourceHelper.getInstance().getString(R.string.invite_chorus_seek_nickname));
        deleteButton = (Button) findViewById(R.id.invite_chorus_delete_btn);
        sureButton = (Button) findViewById(R.id.invite_chorus_sure_btn);
        sureButton.setText(R.string.invite_chorus_sure);

        friendRecyclerView = (RecyclerView) findViewById(R.id.invite_chorus_listview);
        friendRecyclerView.setAdapter(friendAdapter);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(InviteFriendChorusActivity.this.getApplicationContext()));
        checkedContainer = (RelativeLayout) findViewById(R.id.invite_chorus_checkedFriend);

        deleteButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is filtered until friends have loaded or a search is already in
                // progress.
                if (allFriends.size() == 0 && filteredBackup.size() == 0) {
                    return;
                }

                String editableString = s.toString().trim();
                // The first non-empty change takes a snapshot of the full list. Because filtering
                // then replaces `allFriends` in place, each later keystroke filters what is
                // currently shown, not the full list. For example, typing "ab" and then
                // backspacing to "a" still shows only the "ab" matches until the box is emptied.
                if (filteredBackup.size() == 0) {
                    filteredBackup.addAll(allFriends);
                }

                if (editableString.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    if (allFriends.size() > 0) {
                        ArrayList<UserItem> filteredList = new ArrayList<>();
                        for (UserItem userItem : allFriends) {
                            // Matching uses the raw, untrimmed text, while the highlight keyword
                            // set below is the trimmed string.
                            if (userItem.mUserInfo != null && userItem.mUserInfo.nick.contains(s)) {
                                filteredList.add(userItem);
                            }
                        }
                        if (filteredList.size() > 0) {
                            // The keyword is set before notifying, so the rebind that follows can
                            // highlight it.
                            friendAdapter.setSearchKeyword(editableString);
                            allFriends.clear();
                            allFriends.addAll(filteredList);

                            friendAdapter.notifyDataSetChanged();

                        } else {
                            // With no match the list is emptied. Further typing then filters
                            // nothing, because `allFriends.size()` is 0, until the box is cleared.
                            allFriends.clear();

                            friendAdapter.notifyDataSetChanged();
                        }
                        filteredList.clear();
                    }
                } else {
                    // Text that is empty after trimming, including spaces only, restores the
                    // snapshot. The snapshot is then cleared so the next search takes a fresh one.
                    deleteButton.setVisibility(View.INVISIBLE);
                    friendAdapter.setSearchKeyword(null);
                    allFriends.clear();
                    allFriends.addAll(filteredBackup);

                    friendAdapter.notifyDataSetChanged();
                    filteredBackup.clear();
                }
            }
        });
    }

    /**
     * Each item is looked up by its uid in the sparse array. Only rows whose info arrived are
     * replaced and redrawn, and the rest keep their current `mUserInfo`. A null `allFriends` means
     * the activity has already released its resources.
     */
    private void updateUserInfo(SparseArray<UserInfo> userInfoArray) {
        if (allFriends == null) {
            return;
        }
        for (int i = 0; i < allFriends.size(); i++) {
            UserItem userItem = allFriends.get(i);
            UserInfo userInfo = userInfoArray.get(userItem.mUid);
            if (userInfo != null) {
                userItem.mUserInfo = userInfo;

                friendAdapter.notifyItemChanged(i);
            }
        }
    }


    /**
     * Shows `allFriends` directly, with load-more turned off and one row type for every position.
     */
    class FriendListAdapter extends LoadMoreAdapter<UserItem> {
        /**
         * Cleared after the first row it highlights, so one adapter refresh underlines at most the
         * first matching row bound.
         */
        private String searchKeyword;
        /**
         * Shared across binds and holds the info of the row bound most recently. Click handlers
         * read their own captured item instead.
         */
        private UserInfo userInfo;
        private Context context;

        public FriendListAdapter(ArrayList<UserItem> items, Context context) {
            this.context = context;
            setItems(items);
            setLoadMoreEnabled(false);
        }

        @Override
        protected int getItemType(int position) {
            return -101;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_invite_chorus, parent, false);
            FriendViewHolder friendViewHolder = new FriendViewHolder(view);
            return friendViewHolder;
        }


        @Override
        protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
            FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
            final UserItem friendSong = getItem(position);
            userInfo = friendSong.mUserInfo;
            if (userInfo != null) {
                ImageLoader.getInstance().showUrlWith(friendViewHolder.avatarView, userInfo.headImg, ImageDefaults.loginOptions);

            }
            // The loop writes the blank mark for each non-matching entry until a uid matches, then
            // writes green and stops. The final mark is green exactly when this uid is selected.
            if (checkedFriends != null && checkedFriends.size() > 0) {
                for (UserItem checkedFriend : checkedFriends) {
                    if (checkedFriend.mUid == friendSong.mUid) {
                        friendViewHolder.checkImageView.setImageResource(R.drawable.checked_green);
                        break;
                    } else {
                        friendViewHolder.checkImageView.setImageResource(R.drawable.checked_blank);
                    }

                }
            } else {
                friendViewHolder.checkImageView.setImageResource(R.drawable.checked_blank);
            }
            // A new listener is attached on every bind so that it captures this position's item.
            friendViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                private List<Integer> checkedIds;

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Rows whose user info has not arrived yet cannot be selected.
                    if (friendSong.mUserInfo == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Clearing the search, through the text watcher, restores the full list before
                    // the selection changes.
                    if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                        searchEditText.setText("");
                    }
                    checkedIds = new ArrayList<>();
                    if (checkedFriends.size() > 0) {
                        for (UserItem checkedFriend : checkedFriends) {
                            checkedIds.add(checkedFriend.mUid);
                        }
                    }
                    // Tapping toggles the selection by uid. With five friends already selected,
                    // tapping a sixth shows the limit toast and changes nothing.
                    if (!checkedIds.contains(friendSong.mUid)) {
                        if (checkedFriends.size() >= 5) {
                            ToastUtil.makeText(HSingApplication.getInstance(), R.string.invite_chorus_max_person, Toast.LENGTH_SHORT).show();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        friendViewHolder.checkImageView.setImageResource(R.drawable.checked_green);
                        addCheckedFriend(friendSong);
                    } else {
                        friendViewHolder.checkImageView.setImageResource(R.drawable.checked_blank);
                        removeCheckedFriend(friendSong);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The nick is split around the first occurrence of the keyword. Each part is
            // HTML-escaped so characters in the nick cannot act as markup, and the match is
            // underlined and coloured. For example, "Annabel" with keyword "nab" gives "An" +
            // underlined "nab" + "el".
            if ((searchKeyword != null && (userInfo.nick != null) && userInfo.nick.contains(searchKeyword))) {
                int beginIndex = userInfo.nick.indexOf(searchKeyword);
                int keywordLength = searchKeyword.length();
                String strPre = userInfo.nick.substring(0, beginIndex);
                String strUnderline = userInfo.nick.substring(beginIndex, beginIndex + keywordLength);
                String strAfter = userInfo.nick.substring(beginIndex + keywordLength, userInfo.nick.length());
                final Spanned myTV = Html.fromHtml(TextUtils.htmlEncode(strPre) + "<u><font color=#ec7f1e>" + TextUtils.htmlEncode(strUnderline) + "</font></u>" + TextUtils.htmlEncode(strAfter));
                friendViewHolder.nickView.setNickText(myTV, userInfo.isVip());
                searchKeyword = null;
            } else if (userInfo != null) {
                friendViewHolder.nickView.setNickText(userInfo.nick, userInfo.isVip());
            } else {
                friendViewHolder.nickView.setText("");
            }

        }


        public void setSearchKeyword(String searchKeyword) {
            this.searchKeyword = searchKeyword;
        }
    }

    /**
     * Matching is by uid, not by object, because the row's item and the stored one can be
     * different instances, for example when the selection was restored from the intent.
     */
    private void removeCheckedFriend(UserItem checkedFriend) {
        checkedContainer.removeAllViews();
        for (UserItem checkedItem : checkedFriends) {
            if (checkedFriend.mUid == checkedItem.mUid) {
                checkedFriends.remove(checkedItem);
                // Breaking right after `remove` is required, because continuing the for-each over
                // the modified list would throw `ConcurrentModificationException`.
                break;
            }
        }
        checkedImageListLayout = new RoundImageListLayout(InviteFriendChorusActivity.this, checkedFriends, friendAdapter, true, true, RoundImageListLayout.Alignment.LEFT, ScreenUtil.dpToPxWithContext(this, 8), ScreenUtil.dpToPxWithContext(this, 8), ScreenUtil.dpToPxWithContext(this, 0), ScreenUtil.dpToPxWithContext(this, 0));
        checkedContainer.addView(checkedImageListLayout);

        friendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setInputField(EditText myInputEditText) {

    }

    /**
     * The avatar view is created in code at 44dp square and added into the container that the row
     * layout provides.
     */
    private class FriendViewHolder extends RecyclerView.ViewHolder {
        RoundImageView1 avatarView;
        RelativeLayout itemLayout, avatarContainer;
        UserNickTextView nickView;
        ImageView checkImageView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            avatarView = new RoundImageView1(InviteFriendChorusActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPxWithContext(InviteFriendChorusActivity.this, 44), ScreenUtil.dpToPxWithContext(InviteFriendChorusActivity.this, 44));
            avatarView.setLayoutParams(layoutParams);
            avatarContainer = (RelativeLayout) itemView.findViewById(R.id.invite_chorus_item_roundImageView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.invite_chorus_item_layout);
            nickView = (UserNickTextView) itemView.findViewById(R.id.invite_chorus_item_friendNick_tv);
            checkImageView = (ImageView) itemView.findViewById(R.id.invite_chorus_item_check_iv);
            avatarContainer.addView(avatarView);
        }
    }

    /**
     * Setting `allFriends` to null makes any later list or user-info events return early instead
     * of updating views.
     */
    private void releaseResources() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (allFriends != null) {
            allFriends = null;
        }
        if (friendRecyclerView != null) {
            friendRecyclerView = null;
        }

    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.id) {
            // Events 306 and 308 both deliver `UserInfo` keyed by uid and take the same path.
            case 308:
                SparseArray<UserInfo> userInfoArray = (SparseArray<UserInfo>) msg.data;
                updateUserInfo(userInfoArray);
                break;
            // Event 307 carries the friend-list load result, with `empty` and `success` flags.
            case 307:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (allFriends == null) {
                    return;
                }

                // An empty result clears the list and shows the no-friends page.
                if (msg.empty) {//没有数据缺省页显示
                    allFriends.clear();

                    friendAdapter.notifyDataSetChanged();
                    dataFragmentLayout.setVisibility(View.GONE);
                    emptyView.setNoDataText(R.string.no_friends);
                    emptyView.showEmpty();
                } else {
                    if (msg.success) {//成功加载数据
                        dataFragmentLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {//未成功加载
                        dataFragmentLayout.setVisibility(View.GONE);
                        emptyView.setNoDataText(R.string.retry);
                        // The retry rebuilds the views and the adapter, then starts loading again.
                        emptyView.setOnClickListener(new View.OnClickListener() {
                            @SensorsDataInstrumented
                            @Override
                            public void onClick(View v) {
                                initViews();
                                loadInviteList();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        emptyView.showError();
                    }
                    // The received list is copied into `allFriends` on both the success and
                    // failure paths.
                    ArrayList<UserItem> arrayList = (ArrayList<UserItem>) msg.data;
                    allFriends.clear();
                    allFriends.addAll(arrayList);

                    friendAdapter.notifyDataSetChanged();
                }
                break;
            case 306:
                SparseArray<UserInfo> updatedInfoArray = (SparseArray<UserInfo>) msg.data;
                updateUserInfo(updatedInfoArray);
                break;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.invite_chorus_delete_btn:
                // Emptying the search box makes the text watcher restore the full list.
                searchEditText.setText("");
                break;
            case R.id.invite_chorus_sure_btn:
                Intent intent = new Intent();
                // The result uses the same key that `loadInviteList` reads, so a caller can pass
                // the list back with `action_invite_friend_list` to restore the selection.
                intent.putExtra("invite_friend_list", checkedFriends);
                setResult(RESULT_OK, intent);
                finish();
                break;

        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_chorus);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.invite_chorus_title, clickListener);
        // `initViews` must run before `loadInviteList`, because the latter uses `checkedContainer`
        // and `friendAdapter`.
        EventBus.getInstance().register(this, 308, 307, 306);//注册监听
        initViews();
        loadInviteList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity unregisters before releasing references, so the cleared state is not
        // exposed to events it still handles.
        EventBus.getInstance().unregister(this);
        releaseResources();
    }
}
