/*
 * Shows either a user's fans (queryType 2, the default) or the users they follow (any other
 * queryType) in a paged RecyclerView, with follow, unfollow and chat actions on each row. onCreate
 * starts the first request, and results come back through onEvent: one event carries the full user
 * list into allUsers, and a later event carries user info for one page, which appendUserInfoPage
 * copies as 20 rows into displayedUsers, the adapter's backing list. Follow changes go out through
 * RelationManager with a result code and a row position, and come back as events that update the
 * matching rows.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.FocusUserAdapter;
import com.quavovo.hsing.async.FocusUserLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansListActivity extends BasicActivity implements FocusUserAdapter.ItemClickListener,
        EventBus.EventListener, FocusUserAdapter.ActionClickListener, ActionCallback, View.OnClickListener, ScreenAutoTracker {

    /**
     * 2 selects the fans list and any other value the focus list; it picks the title, the empty
     * text, the event codes registered, the loader used and the analytics labels.
     */
    private int queryType;
    /**
     * 1 makes the row button follow or unfollow; any other value makes it open a private chat.
     */
    private int btnType;
    /**
     * Full list from the last successful list event; only the pages appended so far are copied
     * into displayedUsers.
     */
    private ArrayList<FocusUser> allUsers;
    private ArrayList<FocusUser> displayedUsers;
    private FocusUserAdapter adapter;
    private RecyclerView recyclerView;
    private NoDataView2 emptyView;
    private ConfirmDialog cancelFocusDialog;
    private LoadingDialog loadingDialog5;
    /**
     * Row last tapped in onActionClick; the unfollow dialog reads it when confirmed, not when
     * shown.
     */
    private int selectedPosition;
    /**
     * Page counter for FocusUserLoader: onAction increments it before each load-more request, and
     * event 305 resets it to 0.
     */
    private int pageIndex;

    /**
     * Builds the unfollow confirmation once; showCancelFocusDialog reuses it until
     * dismissCancelFocusDialog clears the field.
     */
    private ConfirmDialog createCancelFocusDialog(Context context) {
        this.cancelFocusDialog = new ConfirmDialog(this);
        this.cancelFocusDialog.setContentGravity(Gravity.CENTER);
        this.cancelFocusDialog.setMessage(ResourceHelper.getInstance().getString(R.string.is_cancel_focus));
        this.cancelFocusDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int i) {
                dialog.cancel();
            }
        });
        this.cancelFocusDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int i) {
                dialog.cancel();
                FocusUser user = displayedUsers.get(selectedPosition);
                if (queryType == 2) {
                    // 3201 for the fans list and 3202 for the focus list; onEvent handles those
                    // result codes and reads the passed position back as arg1.
                    RelationManager.getInstance().unfocusUserAsync(user.mUid, 3201, selectedPosition, null);
                } else {
                    RelationManager.getInstance().unfocusUserAsync(user.mUid, 3202, selectedPosition, null);
                }
            }
        });
        return cancelFocusDialog;
    }

    private void dismissCancelFocusDialog() {
        if (this.cancelFocusDialog != null) {
            this.cancelFocusDialog.dismiss();
            this.cancelFocusDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        // Without the extra, the screen opens as the fans list.
        this.queryType = getIntent().getIntExtra("extra_query_type", 2);
        this.pageIndex = 0;
        this.btnType = getIntent().getIntExtra("extra_btn_type", 1);

        initViews();

        if (this.queryType == 2) {
            ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.all_fans), clickListener);
            // The fans list also listens for 305; the focus list registers a different set of list
            // codes (301, 302).
            EventBus.getInstance().register(this, 303, 304, 3101, 3201, 3103, 3203, 3105, 305);

            if (NetworkUtils.isNetworkConnected()) {
                // The loading dialog stays up until user info for the first page arrives (302/304)
                // or the list request fails.
                loadingDialog5.show();
                RelationManager.getInstance().requestListByType(2);
            } else {
                CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                emptyView.showNetError();
            }
        } else {
            ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.all_focus), clickListener);
            EventBus.getInstance().register(this, 301, 302, 3102, 3202, 3103, 3203, 3105);

            if (NetworkUtils.isNetworkConnected()) {
                loadingDialog5.show();
                ThreadPoolManager.getInstance().executeLong(new FocusUserLoader(pageIndex, 1));
            } else {
                CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                emptyView.showNetError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events reaching a destroyed activity; onEvent also returns early
        // while finishing.
        EventBus.getInstance().unregister(this);
        dismissCancelFocusDialog();
        loadingDialog5.dismiss();
    }

    private void initViews() {
        loadingDialog5 = new LoadingDialog(this);
        this.allUsers = new ArrayList<>();
        this.displayedUsers = new ArrayList<>();

        emptyView = findViewById(R.id.activity_fans_list_emptyview);
        emptyView.setOnClickListener(this);
        if (queryType == 2) {
            emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_fans_tip));
        } else {
            emptyView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_focus_user_tip));
        }

        this.adapter = new FocusUserAdapter(this.displayedUsers, this.btnType);
        this.adapter.setItemClickListener(this);
        this.adapter.setActionClickListener(this);
        // This activity is the adapter's load-more callback, so reaching the end of the list calls
        // onAction.
        this.adapter.setLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.activity_fans_list_ptr_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.adapter);
    }

    // Shows the next page of 20 users and attaches the user info received for them.
    private void appendUserInfoPage(SparseArray<UserInfo> userMap, int index) {
        // Example: with 45 users and index 2, start is 40 and end 60, clamped to 45, so 5 rows are
        // appended and, if pages 0 and 1 are already shown, the size reaches 45 and load-more is
        // turned off.
        int start = index * 20;
        int end = start + 20;
        int total = this.allUsers.size();
        end = end >= total ? total : end;
        // Rows are appended by page and never inserted, so displayed positions match allUsers
        // positions only when pages arrive in order.
        List<FocusUser> list = this.allUsers.subList(start, end);
        this.displayedUsers.addAll(list);

        if (this.displayedUsers.size() == total) {
            this.adapter.setLoadMoreEnabled(false);
        }
        this.adapter.notifyDataSetChanged();

        // The info loop is clamped to the displayed size as well, so it reads only rows that exist
        // after the append.
        int size = this.displayedUsers.size();
        end = end >= size ? size : end;
        while (start < end && start >= 0 && start < size) {
            FocusUser user = displayedUsers.get(start);
            // userMap is keyed by uid; users missing from it keep their previous info and are not
            // redrawn.
            UserInfo userInfo = userMap.get(user.mUid);
            if (userInfo != null) {
                user.mUserInfo = userInfo;
                adapter.notifyItemChanged(start);
            }
            start++;
        }
    }

    private void updateFollowState(EventBus.EventMessage msg, boolean isFollow) {
        int size = this.displayedUsers.size();
        FocusUser user;
        for (int i = 0; i < size; i++) {
            user = this.displayedUsers.get(i);
            // These broadcasts identify the user by uid in arg2, not by position, so every
            // displayed row with that uid is updated.
            if (user.mUid == (int) msg.arg2) {
                user.isFocus = isFollow;
                if (this.queryType == 2) {
                    // On the fans list a followed fan is a mutual follow, so the mutual flag
                    // tracks isFocus.
                    user.isEachFocus = isFollow;
                }
                if (user.mUserInfo != null) {
                    // result carries the user's new fan count after the change.
                    user.mUserInfo.fansNum = (int) msg.result;
                }
                this.adapter.notifyItemChanged(i);
            }
        }
    }

    private void showCancelFocusDialog() {
        if (this.cancelFocusDialog == null) {
            this.cancelFocusDialog = createCancelFocusDialog(this);
        }
        this.cancelFocusDialog.show();
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        if (isFinishing()) {
            return;
        }

        FocusUser user;
        // List codes 301 (focus) and 303 (fans) deliver the full user list; 302 and 304 deliver
        // user info for the page given in msg.kind.
        switch (msg.type) {
            case 301:
            case 303:
                if (!msg.success) {
                    loadingDialog5.dismiss();
                    displayedUsers.clear();
                    adapter.notifyDataSetChanged();

                    // If the failure is neither empty nor a request error, the empty view is left
                    // as it was.
                    if (msg.empty) {
                        emptyView.showNoData();
                    } else if (msg.requestError) {
                        emptyView.showNetError();
                    }

                    return;
                }

                emptyView.hide();

                // The old rows are cleared before the new list is stored, so nothing shows until
                // the matching info page appends page rows again.
                this.displayedUsers.clear();
                this.adapter.notifyDataSetChanged();
                this.allUsers.clear();
                this.allUsers.addAll((ArrayList<FocusUser>) msg.data);
                break;
            case 302:
            case 304:
                loadingDialog5.dismiss();
                // Only this step fills displayedUsers; the list event alone shows nothing.
                appendUserInfoPage((SparseArray<UserInfo>) msg.data, msg.kind);
                break;
            case 305:
                if (!msg.success) {
                    loadingDialog5.dismiss();
                    if (msg.requestError) {
                        emptyView.showNetError();
                    }
                    return;
                }

                // A successful 305 restarts paging from page 0 with loader type 2.
                pageIndex = 0;
                ThreadPoolManager.getInstance().executeLong(new FocusUserLoader(pageIndex, 2));
                break;
            // Results of this screen's own follow requests: arg1 is the row position passed with
            // the request, result the new fan count.
            case 3101:
            case 3102:
                // Ignored results are dropped before any row changes.
                if (msg.isIgnored()) {
                    return;
                }

                if (msg.success) {
                    // The position is checked against the current list, so a result for a row
                    // outside the list changes no row.
                    if (this.displayedUsers.size() > (int) msg.arg1 && (int) msg.arg1 >= 0) {
                        user = this.displayedUsers.get((int) msg.arg1);
                        user.isFocus = true;
                        if (queryType == 2) {
                            user.isEachFocus = true;
                        }
                        if (user.mUserInfo != null) {
                            user.mUserInfo.fansNum = (int) msg.result;
                        }
                        adapter.notifyItemChanged((int) msg.arg1);
                    }
                }
                break;
            case 3103:
            // Follow changes that name the user by uid rather than by row are applied to every
            // matching row.
            case 3105:
                if (msg.success) {
                    updateFollowState(msg, true);
                }
                break;
            // Results of this screen's own unfollow requests; arg1 and result have the same
            // meaning as for 3101/3102.
            case 3201:
            case 3202:
                if (msg.isIgnored()) {
                    return;
                }

                if (msg.success) {
                    if (this.displayedUsers.size() > (int) msg.arg1 && (int) msg.arg1 >= 0) {
                        user = this.displayedUsers.get((int) msg.arg1);
                        user.isFocus = false;
                        if (queryType == 2) {
                            user.isEachFocus = false;
                        }
                        if (user.mUserInfo != null) {
                            user.mUserInfo.fansNum = (int) msg.result;
                        }
                    }
                    adapter.notifyItemChanged((int) msg.arg1);
                }
                break;
            case 3203:
                if (msg.success) {
                    updateFollowState(msg, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The row's uid identifies the user page to open.
        Intent intent = new Intent(this, UserSpaceActivity.class);
        intent.putExtra("uid", displayedUsers.get(position).mUid);
        ActivityLauncher.startActivity(this, intent);
        if (queryType == 2) {
            ReportUtil.setViewClickContent(v, "粉丝-点击进个人页");
        } else {
            ReportUtil.setViewClickContent(v, "关注-点击进个人页");
        }
    }

    @Override
    public void onAction() {
        // Requests the next page for the current list type; its info arrives as a 302 or 304 event
        // with that page number.
        ThreadPoolManager.getInstance().executeLong(new FocusUserLoader(++pageIndex, this.queryType));
    }

    @Override
    public String getScreenUrl() {
        // Screen name reported to the analytics tracker, one label per list type.
        if (this.queryType == 2) {
            return "粉丝-页面";
        }

        return "关注-页面";
    }

    @Override
    public JSONObject getTrackProperties() {
        return null;
    }

    @Override
    public void onActionClick(View v, int position) {
        this.selectedPosition = position;
        FocusUser user = this.displayedUsers.get(position);
        // With the follow button, a followed row asks for confirmation before unfollowing, while
        // an unfollowed row is followed at once; its 3101/3102 result updates that row.
        if (this.btnType == 1) {
            if (user.isFocus) {
                showCancelFocusDialog();
                // The unfollow click is reported only on the focus list.
                if (queryType == 1) {
                    ReportUtil.setViewClickContent(v, "关注-点击取关");
                }
            } else {
                if (this.queryType == 2) {
                    RelationManager.getInstance().focusUserWithAction(user.mUid, 3101, position, null);
                    ReportUtil.setViewClickContent(v, "粉丝-点击关注");
                } else {
                    RelationManager.getInstance().focusUserWithAction(user.mUid, 3102, position, null);
                }
            }
        } else {
            Intent intent = new Intent(this, PrivateChatActivity.class);
            intent.putExtra("opposite_uid", user.mUid);
            // The nickname is sent only when user info has arrived; otherwise null is sent.
            intent.putExtra("opposite_nick", user.mUserInfo != null ? user.mUserInfo.nick : null);
            startActivity(intent);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Tapping the empty or error view retries the first request for the current list type.
        if (v.getId() == R.id.no_data_root_layout) {
            emptyView.hide();
            loadingDialog5.show();
            if (this.queryType == 2) {
                RelationManager.getInstance().requestListByType(2);
            } else {
                // The focus list retries with the current pageIndex, not with 0.
                ThreadPoolManager.getInstance().executeLong(new FocusUserLoader(pageIndex, 1));
            }
        }
        // Reports the click to the analytics SDK for every view, after the retry logic.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
