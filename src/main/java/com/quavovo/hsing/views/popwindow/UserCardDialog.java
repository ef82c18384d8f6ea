/*
 * An abstract dialog that shows a user's card in a room. Subclasses build and wire the view from
 * the constructor, fill it in bindContent and choose the actions in showActions from a relation
 * code worked out here. loadUserInfo shows whatever is already known at once and then asks
 * UserInfoManager for full details; the answer is merged into the held user and bound again.
 * Clicks open the user's space, follow or unfollow the user, or go to an external action listener.
 * Showing and dismissing send analytics events.
 */
package com.quavovo.hsing.views.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;

import JNI.pack.RoomRouter;

import java.util.HashMap;

public abstract class UserCardDialog extends BaseDialog implements View.OnClickListener, UserInfoManager.UserInfoCallback2 {
    /**
     * The host used for the view, the confirm dialog and the loading dialog; a user-info answer is
     * ignored once it is finishing or destroyed.
     */
    private Activity activity;
    /**
     * The user on the card, set by bindUserInfo and updated in place when full details arrive.
     */
    private KRoomUserInfo userInfo;
    private UserInfoCallback actionListener;
    /**
     * loadUserInfo calls onLoadStart on it without a null check, so it has to be set before
     * loading.
     */
    private LoadListener listener;
    private int type; // 为 0 时使用弹出动画
    private View contentView;

    /**
     * createView and bindView run from this constructor, before a subclass's own field
     * initializers have run.
     */
    public UserCardDialog(Activity context, int menuId) {
        super(context, R.style.dialog);
        activity = context;
        type = menuId;
        initContent();
    }

    /**
     * The relation defaults to 2 when the viewer's own room entry is missing or has another role;
     * roles 300, 400 and 500 map to 3, 4 and 5, and viewing one's own card gives 1 whatever the
     * role. A viewer with role 400 gets 4 on another user's card and 1 on their own.
     */
    private void resolveRelation(KRoomUserInfo userInfo) {
        KRoomUserInfo selfInfo = RoomRouter.getUserInfo(HSingApplication.getInstance().getUid());
        int relation = 2;
        if (selfInfo != null) {
            // 1 为自己，其余按自己在房间中的角色区分
            switch (selfInfo.getRole()) {
                case 300:
                    relation = 3;
                    break;
                case 400:
                    relation = 4;
                    break;
                case 500:
                    relation = 5;
                    break;
            }
            if (userInfo.getUid() == selfInfo.getUid()) relation = 1;
        }
        showActions(userInfo, relation);
    }

    /**
     * Called once, from the constructor; onCreate sets the returned view as the window content.
     */
    public abstract View createView(Context context);

    public abstract void bindView(View v);

    public abstract void bindContent(KRoomUserInfo userInfo);

    /**
     * Receives the relation code from resolveRelation on every bind.
     */
    public abstract void showActions(KRoomUserInfo userInfo, int relation);

    public void onCardReady() {
    }

    private void initContent() {
        View v = createView(activity);
        contentView = v;
        bindView(v);
    }

    /**
     * Both buttons close the confirmation; the positive one unfollows only when the network is up
     * and otherwise shows a toast.
     */
    private void showUnfollowConfirm(int uid) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessageGravity(Gravity.CENTER);
        confirmDialog.setMessage(ResourceHelper.getInstance().getString(R.string.cancel_focus_tip1));
        confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.cancel_focus),
                (dialog, which) -> {
                    dialog.cancel();
                    if (NetworkUtils.isNetworkConnected()) {
                        RelationManager.getInstance().unfocusUser(uid, 6104);
                    } else {
                        CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                    }
                });
        confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.continue_focus),
                (dialog, which) -> dialog.cancel());
        confirmDialog.show();
    }

    /**
     * 获取正在显示的用户信息
     */
    public KRoomUserInfo getUserInfo() {
        return userInfo;
    }

    public void setActionListener(UserInfoCallback listener) {
        actionListener = listener;
    }

    public void setLoadListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Null is ignored. On each bind the relation and actions are worked out before the content is
     * filled, so showActions runs before bindContent.
     */
    public void bindUserInfo(KRoomUserInfo innerUser) {
        if (innerUser == null) return;
        userInfo = innerUser;
        resolveRelation(innerUser);
        bindContent(userInfo);
    }

    /**
     * 先用已有的信息显示用户，再加载完整的用户信息
     *
     * @param user 要显示的用户
     */
    public void loadUserInfo(KRoomUserInfo user) {
        if (user == null) return;
        // The room's own entry for this user is preferred when there is one.
        KRoomUserInfo roomUserInfo = RoomRouter.getUserInfo(user.getUid());
        if (roomUserInfo != null) {
            user = roomUserInfo;
        }
        // The card shows what is known at once; the loading dialog then stays up until the answer
        // arrives, or is hidden at once when offline.
        bindUserInfo(user);
        listener.onLoadStart();
        LoadingDialog2.showLoading(activity, R.string.loading);
        if (NetworkUtils.isNetworkConnected()) {
            // The answer comes back in onGetUserInfoCallback.
            UserInfoManager.getInstance().getUserInfo(user.getUid(), this, null, true, true);
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            LoadingDialog2.hideLoading();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        KRoom curKRoom = KRoomHandler.getInstance().getCurrentRoom();
        // The event is reported only for rooms that are not radio rooms.
        if (curKRoom != null && !curKRoom.isRadio()) {
            ReportUtil.reportEvent(100139);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(contentView);
        WindowManager.LayoutParams attrs = window.getAttributes();
        // MATCH_PARENT, so the card window fills the screen.
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (type == 0) {
            attrs.windowAnimations = R.style.popWindow_animation;
        }
        window.setAttributes(attrs);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the card window take part in soft keyboard input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onGetUserInfoCallback(boolean isSuccess, UserInfo userInfo, Object extra) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        LoadingDialog2.hideLoading();
        if (isSuccess) {
            // The fetched fields are copied into the held user, which loadUserInfo has already
            // set, and binding again recomputes the relation and actions.
            KRoomUserInfo.convertKroomFromUserInfo(this.userInfo, userInfo);
            bindUserInfo(this.userInfo);
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.load_error));
        }
    }

    @Override
    public void show() {
        // A second show while visible returns early, so the show events are not reported twice.
        if (isShowing()) {
            return;
        }
        super.show();
        KRoom curKRoom = KRoomHandler.getInstance().getCurrentRoom();
        if (curKRoom != null && !curKRoom.isRadio()) {
            ReportUtil.reportEvent(100138);
        }
        ReportUtil.reportType("kroom_usercard_show", ResourceHelper.getInstance().getString(R.string.umeng_kroom_show_card));

        HashMap<String, String> properties = new HashMap<>();
        properties.put("$screen_name", "K房页面-用户名片展示");
        ReportUtil.trackScreenView(properties);
    }

    /**
     * Each handled view id runs its own branch; every click is then passed to click tracking,
     * handled or not.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.kroom_card_avatar_riv:
                if (userInfo == null) break;
                // A user id of 0 opens no profile, but the card still closes.
                if (userInfo.getUid() != 0) {
                    KRoom curKRoom = KRoomHandler.getInstance().getCurrentRoom();
                    if (curKRoom != null && !curKRoom.isRadio()) {
                        ReportUtil.reportEvent(100140);
                    }
                    Intent intent = new Intent(HSingApplication.getInstance(), UserSpaceActivity.class);
                    intent.putExtra("uid", userInfo.getUid());
                    ActivityUtil.startActivity(HSingApplication.getInstance(), intent);
                }
                dismiss();
                break;
            case R.id.kroom_card_comment_tv:
                KRoom curKRoom = KRoomHandler.getInstance().getCurrentRoom();
                if (curKRoom != null && !curKRoom.isRadio()) {
                    ReportUtil.reportEvent(100141);
                }
                // The view id is passed along so the listener can tell which action was chosen.
                if (actionListener != null) {
                    actionListener.onUserSelected(id, userInfo);
                }
                ReportUtil.setViewClickContent(v, "K房页面-用户名片点回复");
                break;
            case R.id.kroom_card_focus_tv:
                if (userInfo == null) break;
                int userId = userInfo.getUid();
                // An already followed user gets an unfollow confirmation; otherwise the user is
                // followed only when the network is up.
                if (RelationManager.getInstance().isFocused(userId)) {
                    showUnfollowConfirm(userId);
                } else if (NetworkUtils.isNetworkConnected()) {
                    KRoom curKRoom1 = KRoomHandler.getInstance().getCurrentRoom();
                    if (curKRoom1 != null && !curKRoom1.isRadio()) {
                        ReportUtil.reportEvent(100142);
                    }
                    RelationManager.getInstance().focusUser(userId, 6103);

                    ReportUtil.setViewClickContent(v, "K房页面-用户名片点关注");
                } else {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
                break;
            case R.id.kroom_card_manager_tv:
                if (actionListener != null) {
                    actionListener.onUserSelected(id, userInfo);
                }
                break;
            case R.id.kroom_card_send_gift_tv:
                if (actionListener != null) {
                    actionListener.onUserSelected(id, userInfo);
                }
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface LoadListener {
        void onLoadStart();

    }

}
