/*
 * Bottom-sheet dialog whose layout and actions depend on the mode passed to showForMode. Mode 0
 * shows an apply button for the user's own seat request. Mode 1 shows refresh and cancel-all
 * buttons and an auto-seat switch, and lets a user in the list be placed on a free seat. Any other
 * mode lists online users, fetched in pages of 20, and invites the one tapped. In every mode,
 * setUsers, appendUsers, addUser and removeUserByUid edit the userList shared with the adapter,
 * refresh the empty view, and most of them report the new size to countListener. applyState
 * records whether this user's own request is pending; applySeat, the apply button, the cancel
 * confirmation and setApplyState change it.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.RadioSeatApplyAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.KRoomSelectSeatDialog;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 申请上麦对话框
 */
public class SeatApplyDialog2 extends BaseDialog implements View.OnClickListener, ActionCallback {

    /**
     * Receives the list size after setUsers, addUser, removeUserByUid, a successful mode-1 seat
     * selection and a successful cancel-all. appendUsers does not report.
     */
    public interface SeatApplyCountListener {
        void onCountChanged(int count);
    }

    // 申请状态
    private int applyState = NO_APPLY;
    /**
     * applySeat treats any value other than NO_APPLY as already applied, while onClick and
     * showForMode check for IS_APPLY exactly.
     */
    private static final int NO_APPLY = 0;
    private static final int IS_APPLY = 1;

    private View contentView;
    private TextView subTitleText;
    private RelativeLayout bottomLayout;
    private LinearLayout callListLayout;
    private TextView applyButton;
    private LoadingDialogView loadingView;
    private ConfirmDialog confirmDialog;
    /**
     * Cached together with selectSeatMode, the mode it was built for, so it is rebuilt only when
     * the mode changes.
     */
    private KRoomSelectSeatDialog selectSeatDialog;
    private int selectSeatMode;

    private Context context;

    // 邀请用户的模式
    private int seatType;
    private static final int SEAT_TYPE_APPLY = 0;
    private static final int SEAT_TYPE_INVITE = 1;
    private static final int SEAT_TYPE_JB_INVITE = 2; // 邀请在线用户上麦
    /**
     * -1 means no seat is preset. It is read only in mode 2, where a preset seat skips the seat
     * picker.
     */
    private int selectedSeat = -1; // 指定座位

    private RadioSeatApplyAdapter adapter;
    private ArrayList<KRoomUserInfo> userList; // 邀请用户列表
    private TextView titleText;
    private TextView noDataText;
    private RelativeLayout noDataLayout;

    private SwitchButton autoSeatSwitch; // 自动上麦设置

    // 申请人数监听器
    private SeatApplyCountListener countListener;

    public SeatApplyDialog2(Context context) {
        super(context, R.style.dialog);

        this.context = context;
        userList = new ArrayList<>();

        initViews();
    }

    /**
     * Called after every list change so the "nobody" layout matches the list size.
     */
    private void updateEmptyView() {
        if (userList.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.dialog_kroom_seat_apply, null);

        noDataLayout = contentView.findViewById(R.id.nodata_rl);
        subTitleText = contentView.findViewById(R.id.sub_title);
        bottomLayout = contentView.findViewById(R.id.bottom_layout);
        callListLayout = contentView.findViewById(R.id.call_list_bt);
        loadingView = contentView.findViewById(R.id.loading);

        applyButton = contentView.findViewById(R.id.bottom_tv);
        applyButton.setOnClickListener(this);
        TextView listRefreshLayout = contentView.findViewById(R.id.call_list_refresh);
        listRefreshLayout.setText(ResourceHelper.getInstance().getString(R.string.refresh));
        listRefreshLayout.setOnClickListener(this);
        TextView listHangupLayout = contentView.findViewById(R.id.call_list_hangup);
        listHangupLayout.setText(ResourceHelper.getInstance().getString(R.string.cancel_all));
        listHangupLayout.setOnClickListener(this);

        titleText = contentView.findViewById(butterknife.R.id.title);
        titleText.setText(ResourceHelper.getInstance().getString(R.string.seat_apply));

        noDataText = contentView.findViewById(R.id.nodata_tv);
        noDataText.setText(ResourceHelper.getInstance().getString(R.string.no_people_apply_seat));

        adapter = new RadioSeatApplyAdapter(context, userList);
        // The tapped view's tag is cast to KRoomUserInfo and sent through the mode-dependent
        // handling in handleSeatClick.
        adapter.setClickListener(view -> {
            KRoomUserInfo userInfo = (KRoomUserInfo) view.getTag();
            handleSeatClick(userInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // This dialog's onAction is the load-more callback, which fetches the next page of online
        // users.
        adapter.setLoadMoreListener(this);

        RecyclerView recyclerView = contentView.findViewById(R.id.seat_apply_rv);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // 自动上麦
        autoSeatSwitch = contentView.findViewById(R.id.auto_in_seat);
        autoSeatSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            // Non-managers send no mode change, so for them the toggle only moves the switch.
            if (!RoomModuleHub.getRoleModule().isManager()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Checked sends seat mode 0 and unchecked sends 1.
            if (isChecked) {
                // 自动接听模式
                KRoomJNI.changeSeatMode(0);
            } else {
                // 手动接听模式
                KRoomJNI.changeSeatMode(1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // The list starts empty, so the empty layout is visible from the start.
        updateEmptyView();
    }

    /**
     * Mode 0 taps do nothing. In mode 2 with a preset seat the user is invited straight away;
     * without one, the seat picker opens. In mode 1 the picker opens only if the seat module
     * reports a free seat; otherwise a toast explains that no seat is free.
     */
    private void handleSeatClick(KRoomUserInfo userInfo) {
        if (seatType != SEAT_TYPE_INVITE) {
            if (seatType == SEAT_TYPE_JB_INVITE) {
                if (selectedSeat > -1) {
                    // The list is refreshed only when inviteSeat returns true.
                    if (KRoomJNI.inviteSeat(userInfo.getUid(), selectedSeat)) {
                        handleApplyResult(userInfo, SEAT_TYPE_JB_INVITE);
                    }
                } else {
                    // 没有指定座位，显示选择座位对话框
                    showSelectSeatDialog(userInfo, SEAT_TYPE_JB_INVITE);
                }
            }
        } else {
            // 有空余麦位时选择座位，否则提示没有更多麦位
            if (RoomModuleHub.getSeatModule().hasFreeSeat()) {
                // 显示选择座位对话框
                showSelectSeatDialog(userInfo, SEAT_TYPE_INVITE);
            } else {
                CustomToast.showPlainText(getContext(), ResourceHelper.getInstance().getString(R.string.no_more_seat));
            }
        }
    }

    /**
     * In mode 2 the invited user stays in the list and only the adapter and a toast are updated.
     * In mode 1 the user is removed with List.remove(Object), which matches by equals rather than
     * by uid, and the new size is reported.
     */
    private void handleApplyResult(KRoomUserInfo userInfo, int seatType) {
        if (seatType != SEAT_TYPE_INVITE) {
            if (seatType == SEAT_TYPE_JB_INVITE) {
                adapter.notifyDataSetChanged();
                CustomToast.showPlainText(HSingApplication.getAppContext(), HSingApplication.getResString(R.string.kroom_radio_up_seat_invite));
            }
        } else {
            // 成功后，将该用户从列表中移除
            userList.remove(userInfo);
            adapter.notifyDataSetChanged();
            updateEmptyView();
            // 通知计数更新
            if (countListener != null) {
                countListener.onCountChanged(userList.size());
            }
        }
    }

    private void showCancelApplyDialog() {
        // Built on first use, then reused with the same buttons on later calls.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context);
            confirmDialog.setContentGravity(Gravity.CENTER);
            confirmDialog.setMessage(ResourceHelper.getInstance().getString(R.string.cancel_apply));
            confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dialogFragment, which) -> dialogFragment.dismiss());
            confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), (dialogFragment, which) -> {
                dialogFragment.dismiss();
                // The state and button text go back to "not applied" only when cancelApplySeat
                // returns true. On false, both are left as they were.
                if (KRoomJNI.cancelApplySeat()) {
                    applyState = NO_APPLY;
                    applyButton.setText(ResourceHelper.getInstance().getString(R.string.apply_up_seat));
                }
            });
        }
        confirmDialog.show();
    }

    // 选择座位上麦
    private void showSelectSeatDialog(KRoomUserInfo userInfo, int seatMode) {
        // Built once per mode together with its listener. Later calls in the same mode only hand
        // it the new user.
        if (selectSeatDialog == null || selectSeatMode != seatMode) {
            selectSeatMode = seatMode;
            selectSeatDialog = KRoomSelectSeatDialog.newInstance(userInfo, seatMode);
            // The listener is attached only when the dialog is built, and it forwards the user and
            // mode returned by the picker. Results with isApply false are ignored.
            selectSeatDialog.setListener((isApply, items, mode) -> {
                // 申请结果
                if (isApply) {
                    handleApplyResult(items, mode);
                }
            });
        } else {
            selectSeatDialog.setUserInfo(userInfo);
        }
        // The picker is a fragment dialog, so it can be shown only from a FragmentActivity
        // context. Any other context shows nothing.
        if (context instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            selectSeatDialog.show(manager, null);
        }
    }

    /**
     * 申请上麦
     */
    public void applySeat() {
        // When offline this returns silently; onClick shows a no-network toast instead.
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }

        // Blocks a second request while one is pending.
        if (applyState != NO_APPLY) {
            return;
        }

        // On success the button shows the applied text, the request list is fetched again, and the
        // loading view stays up until setUsers or appendUsers hides it.
        if (KRoomJNI.applySeat()) {
            applyButton.setText(ResourceHelper.getInstance().getString(R.string.applyed));
            applyState = IS_APPLY;

            // 获取最新的申请列表
            KRoomJNI.getSeatReqList();

            loadingView.show();
        }
    }

    /**
     * Removes only the first match. The break right after the removal ends the for-each loop
     * before the iterator can throw ConcurrentModificationException. The count is reported even
     * when no uid matched.
     */
    public void removeUserByUid(int uid) {
        for (KRoomUserInfo userInfo : userList) {
            if (userInfo.getUid() == uid) {
                userList.remove(userInfo);
                adapter.notifyDataSetChanged();
                updateEmptyView();
                break;
            }
        }
        // 通知计数更新
        if (countListener != null) {
            countListener.onCountChanged(userList.size());
        }
    }

    /**
     * 设置申请人数监听器
     */
    public void setCountListener(SeatApplyCountListener listener) {
        countListener = listener;
    }

    /**
     * Only NO_APPLY resets the button text here; for IS_APPLY the text is set the next time
     * showForMode runs in mode 0.
     */
    public void setApplyState(int state) {
        applyState = state;
        if (applyState == NO_APPLY) {
            applyButton.setText(ResourceHelper.getInstance().getString(R.string.apply_up_seat));
        }
    }

    public void setSelectedSeat(int index) {
        selectedSeat = index;
    }

    /**
     * Each call resets the list, views and paging for the given mode. Modes 0 and 1 then ask for
     * the request list, and any other mode loads the first page of online users.
     */
    public void showForMode(int mode) {
        super.show();

        seatType = mode;
        adapter.clearInvited();

        switch (seatType) {
            case SEAT_TYPE_APPLY:
                callListLayout.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                if (applyState == IS_APPLY) {
                    applyButton.setText(ResourceHelper.getInstance().getString(R.string.applyed));
                } else {
                    applyButton.setText(ResourceHelper.getInstance().getString(R.string.apply_up_seat));
                }
                bottomLayout.setVisibility(View.VISIBLE);
                autoSeatSwitch.setVisibility(View.GONE);
                titleText.setText(ResourceHelper.getInstance().getString(R.string.seat_apply));
                subTitleText.setText("");
                noDataText.setText(ResourceHelper.getInstance().getString(R.string.no_people_apply_seat));
                adapter.setSeatMode(false);
                // 禁止加载更多
                adapter.setLoadMoreEnabled(false);
                // Modes 0 and 1 receive the whole list through setUsers, so paging is switched
                // off.
                adapter.setNoMore(true);

                // 更新列表
                userList.clear();
                adapter.notifyDataSetChanged();
                break;
            case SEAT_TYPE_INVITE:
                callListLayout.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                autoSeatSwitch.setVisibility(View.VISIBLE);
                titleText.setText(ResourceHelper.getInstance().getString(R.string.seat_apply));
                subTitleText.setText(HSingApplication.getResString(R.string.auto_in_seat));
                noDataText.setText(ResourceHelper.getInstance().getString(R.string.no_people_apply_seat));
                adapter.setSeatMode(false);
                // 禁止加载更多
                adapter.setLoadMoreEnabled(false);
                adapter.setNoMore(true);

                // 更新列表
                userList.clear();
                adapter.notifyDataSetChanged();
                break;
            default:
                callListLayout.setVisibility(View.GONE);
                applyButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                autoSeatSwitch.setVisibility(View.GONE);
                titleText.setText(ResourceHelper.getInstance().getString(R.string.please_select_online_user));
                // The online count is read once here and is not updated while the dialog stays
                // open.
                subTitleText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.online_num_d), RoomRouter.getUserNum()));
                noDataText.setText(ResourceHelper.getInstance().getString(R.string.no_online_user));
                adapter.setSeatMode(true);
                // 禁止加载更多
                adapter.setLoadMoreEnabled(false);
                adapter.setNoMore(true);
                // 显示加载状态
                loadingView.show();

                // 更新列表
                userList.clear();
                adapter.notifyDataSetChanged();

                // userList was just cleared, so this first request starts at offset 0.
                onAction();
                break;
        }

        // The loading view is shown only when getSeatReqList returns true. When offline, a toast
        // is shown and the loading view is left as it was.
        if (seatType == SEAT_TYPE_APPLY || seatType == SEAT_TYPE_INVITE) {
            if (NetworkUtils.isNetworkConnected()) {
                if (KRoomJNI.getSeatReqList()) {
                    loadingView.show();
                } else {
                    loadingView.hide();
                }
            } else {
                CustomToast.showStringById(getContext(), R.string.no_network);
            }
        }
    }

    public void setAutoSeat(boolean isChecked) {
        autoSeatSwitch.setChecked(isChecked);
    }

    /**
     * 添加用户，已在列表中则忽略
     */
    public void addUser(KRoomUserInfo userInfo) {
        // 判断是否已经在列表中了
        for (KRoomUserInfo item : userList) {
            // Users are matched by uid, so a repeat add of the same user does nothing and reports
            // no count change.
            if (item.getUid() == userInfo.getUid()) {
                return;
            }
        }
        userList.add(userInfo);
        adapter.notifyDataSetChanged();
        updateEmptyView();
        // 通知计数更新
        if (countListener != null) {
            countListener.onCountChanged(userList.size());
        }
    }

    /**
     * Replaces the whole list, and a null argument leaves it empty. It also ends any loading state
     * and reports the new size.
     */
    public void setUsers(List<KRoomUserInfo> users) {
        loadingView.hide();
        userList.clear();
        if (users != null) {
            userList.addAll(users);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
        if (countListener != null) {
            countListener.onCountChanged(userList.size());
        }
    }

    public void appendUsers(List<KRoomUserInfo> newUsers) {
        loadingView.hide();

        // A null page is treated as the end of the list: load-more is switched off and nothing is
        // added.
        if (newUsers == null) {
            adapter.setLoadMoreEnabled(false);
            adapter.setNoMore(true);
            updateEmptyView();
            return;
        }
        for (int i=0; i<newUsers.size(); i++) {
            KRoomUserInfo userInfo = newUsers.get(i);
            // 判断用户是否存在列表
            boolean isExist = false;
            // Checks every existing entry for this uid. The loop keeps scanning after a match, but
            // the result is the same.
            for (int j=0; j<userList.size(); j++) {
                if (userList.get(j).getUid() == userInfo.getUid()) {
                    isExist = true;
                }
            }
            // 不存在的话，添加该用户
            if (!isExist) {
                userList.add(userInfo);
            }
        }
        // A full page means more may follow. With 20 users received, load-more stays on; with 13,
        // the list is marked as finished.
        adapter.setLoadMoreEnabled(newUsers.size() >= 20);
        adapter.setNoMore(newUsers.size() < 20);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * The offset is the current list size, so after two pages of 20 the next request starts at 40.
     */
    @Override
    public void onAction() {
        // 分页拉取在线用户，每次20个
        RoomRouter.getUserListMore(userList.size(), 20);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Taps are ignored while a request is still loading.
        if (loadingView.getVisibility() == View.VISIBLE) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showStringById(getContext(), R.string.no_network);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.bottom_tv:
                if (applyState == IS_APPLY) {
                    // 弹出取消申请的框
                    dismiss();
                    showCancelApplyDialog();
                } else {
                    // Same request as applySeat, but without fetching the list again; the sheet
                    // closes on success.
                    if (KRoomJNI.applySeat()) {
                        applyButton.setText(ResourceHelper.getInstance().getString(R.string.applyed));
                        applyState = IS_APPLY;
                        dismiss();
                    }
                }
                break;
            case R.id.call_list_refresh:
                if (KRoomJNI.getSeatReqList()) {
                    loadingView.show();
                }
                break;
            case R.id.call_list_hangup:
                // 清空申请列表
                if (KRoomJNI.confirmApply(0, 0, 0)) {
                    userList.clear();
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    // 通知计数更新
                    if (countListener != null) {
                        countListener.onCountChanged(userList.size());
                    }
                }
                break;
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Without a window, the content view and layout are never applied.
        if (window == null) {
            return;
        }
        window.setContentView(contentView);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width, 357.33 dp tall, pinned to the bottom with a 20% dim, and using the pop
        // window animation.
        layoutParams.height = ScreenUtil.dpToPx(357.33f);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.dimAmount = 0.2f;
        layoutParams.windowAnimations = R.style.popWindow_animation;
        window.setAttributes(layoutParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
