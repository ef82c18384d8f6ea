/*
 * Shows the users loaded by FocusUserLoader, filters them by nickname as the user types, and acts
 * on a tapped user. The load runs on the thread pool, and results are handled in onEvent: one
 * event type replaces the shown list, and two others update user info by uid. displayedFriends
 * backs the adapter, and allFriends is a full copy taken on the first text change and used as the
 * filter source from then on. A tap starts a private chat when select_type is 1; otherwise it
 * hands the user to ShareToFriendsUtil, whose callback finishes this activity.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.FocusFriendAdapter;
import com.quavovo.hsing.async.FocusUserLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.RefreshOnScrollListener;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ShareToFriendsUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class SelectFocusFriendActivity extends BasicActivity implements FocusFriendAdapter.OnItemClickListener,
        EventBus.EventListener, TextWatcher, View.OnClickListener {
    /**
     * allFriends stays empty until the first text change copies the shown list into it.
     * displayedFriends is what the adapter draws and is rewritten by every filter.
     */
    private ArrayList<FocusUser> allFriends;
    private ArrayList<FocusUser> displayedFriends;
    private FocusFriendAdapter focusAdapter;
    private NoDataView2 noDataView;

    private RecyclerView recyclerView;
    private EditText searchEdit;
    private Button deleteButton;
    /**
     * Defaults to 1 (private chat) until onCreate reads the "select_type" extra.
     */
    private int selectType = 1;
    private ShareToFriendsUtil pageHelper;

    /**
     * Does nothing for a null user.
     */
    private void startPrivateChat(FocusUser focusUser) {
        if (focusUser != null) {
            Intent intent = new Intent(this, PrivateChatActivity.class);
            intent.putExtra("opposite_uid", focusUser.mUid);
            intent.putExtra("opposite_nick", focusUser.mUserInfo.nick);
            ActivityLauncher.start(this, intent);
        }
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_focus_friend_edittext);
        searchEdit.setHint(ResourceHelper.getInstance().getString(R.string.search_friends_nick));
        deleteButton = (Button) findViewById(R.id.delete_btn);
        recyclerView = (RecyclerView) findViewById(R.id.focus_friend_recyclerview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        noDataView = (NoDataView2) findViewById(R.id.focus_friend_emptyview);
        noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_focus_user_tip));

        allFriends = new ArrayList<FocusUser>();
        displayedFriends = new ArrayList<FocusUser>();
        focusAdapter = new FocusFriendAdapter(displayedFriends);
        recyclerView.setAdapter(focusAdapter);

        focusAdapter.setItemClickListener(this);
        recyclerView.setOnScrollListener(new RefreshOnScrollListener());

        searchEdit.addTextChangedListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * userInfos is keyed by uid. Only rows with an entry are updated, each notified by its own
     * index. The FocusUser objects are shared with allFriends, so later filtering sees the new
     * nicknames too.
     */
    private void updateUserInfo(SparseArray<UserInfo> userInfos) {
        int size = displayedFriends.size();
        for (int i = 0; i < size; i++) {
            FocusUser focusUser = displayedFriends.get(i);
            UserInfo userInfo = userInfos.get(focusUser.mUid);
            if (userInfo != null) {
                focusUser.mUserInfo = userInfo;
                focusAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Events that arrive while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        switch (msg.type) {
            case 307:
                boolean failed = msg.requestError;
                // A successful result replaces the shown list. A failure or null data empties it
                // and shows the no-data view, which is only made visible on this path.
                if (!failed && msg.data != null) {
                    displayedFriends.clear();
                    displayedFriends.addAll((ArrayList<FocusUser>) msg.data);
                    focusAdapter.notifyDataSetChanged();
                } else {
                    displayedFriends.clear();
                    focusAdapter.notifyDataSetChanged();
                    noDataView.setVisibility(View.VISIBLE);
                }
                break;
            case 306:
            case 308:
                SparseArray<UserInfo> infos = (SparseArray<UserInfo>) msg.data;
                updateUserInfo(infos);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the filtered list, not allFriends.
        FocusUser focusUser = displayedFriends.get(position);
        if (selectType == 1) {
            startPrivateChat(focusUser);
        } else {
            pageHelper.show(this, focusUser.mUid, focusUser.mUserInfo.nick);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_focus_friend);
        initViews();
        // Listens for the three event types handled in onEvent until onDestroy unregisters.
        EventBus.getInstance().register(this, 307, 308, 306);

        FocusUserLoader loader = new FocusUserLoader(-100, 3);
        ThreadPoolManager.getInstance().executeLong(loader);

        pageHelper = new ShareToFriendsUtil();
        // The share helper reads its own data from the same intent, and its callback closes this
        // screen once sharing is done.
        pageHelper.parseIntent(getIntent());
        pageHelper.setCallback(new ShareToFriendsUtil.ShareCallback() {

            public void onShareFinished() {
                SelectFocusFriendActivity.this.finish();
            }
        });

        // Decides both the toolbar title below and what a tap does in onItemClick; values not
        // listed keep the default title.
        selectType = getIntent().getIntExtra("select_type", 1);
        switch (selectType) {
            case 1: // 私聊
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.send_message, clickListener);
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.share_to_a_user, clickListener);
                break;
            case 3:
            case 4:
            case 9:
                ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.invite_friend, clickListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        pageHelper.close();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Before anything has loaded there is nothing to filter, so typing is ignored.
        if (displayedFriends.size() == 0 && allFriends.size() == 0) {
            return;
        }

        String keyword = s.toString().trim();
        // The full-list snapshot is taken only once, from whatever is shown at the first text
        // change.
        if (allFriends.size() == 0) {
            allFriends.addAll(displayedFriends);
        }
        if (keyword.length() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            if (allFriends.size() > 0) {
                ArrayList<FocusUser> result = new ArrayList<FocusUser>();
                for (FocusUser focusUser : allFriends) {
                    UserInfo userInfo = focusUser.mUserInfo;
                    // Uses a case-sensitive substring match, and users without info are left out:
                    // keyword "an" matches "Dan" but not "ANNA".
                    if (userInfo != null && userInfo.nick.contains(keyword)) {
                        result.add(focusUser);
                    }
                }
                // The highlight keyword is updated only when something matches; with no match the
                // list is simply emptied.
                if (result.size() > 0) {
                    focusAdapter.setKeyword(keyword);
                    displayedFriends.clear();
                    displayedFriends.addAll(result);
                    focusAdapter.notifyDataSetChanged();
                } else {
                    displayedFriends.clear();
                    focusAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // An empty keyword restores the full list and clears the highlight.
            deleteButton.setVisibility(View.GONE);
            focusAdapter.setKeyword(null);
            displayedFriends.clear();
            displayedFriends.addAll(allFriends);
            focusAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                // Clearing the text goes through onTextChanged with an empty keyword, which
                // restores the full list and hides this button.
                searchEdit.setText("");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
