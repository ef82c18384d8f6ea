/*
 * Shows a room-creation screen whose single button asks RoomManager whether the user may create a
 * room, then reacts to the answer. onActivityCreated registers the fragment as a RoomManager
 * listener and, when a network is present, starts checkLimit under a loading dialog. onClick
 * repeats that check on each button press. The answer arrives in onLimitChecked, which sets the
 * shared hasRoom and canCreate flags and updates the button; after the first answer it also opens
 * either the confirm dialog leading to EditKRoomActivity or the low-balance dialog leading to
 * recharge. onDestroy dismisses both dialogs, recycles the background bitmap and unregisters the
 * listener.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.EditKRoomActivity;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.RoomManager.RoomListener;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class CreateKRoomFragment extends BasicKRoomFragment implements View.OnClickListener, RoomListener {

    private ImageView bgImageView;
    private TextView createKRoomTv;
    private Bitmap bgBitmap;
    /**
     * Set only in onLimitChecked; true picks the create dialog and false picks the low-balance
     * dialog.
     */
    private boolean canCreate;
    /**
     * Starts false, so the first onLimitChecked disables the button unless a successful answer
     * with code 0 or 1 sets this flag.
     */
    private boolean hasRoom;
    private ConfirmDialog createDialog;
    private ConfirmDialog coinDialog;
    /**
     * Lets the answer to the check started from onActivityCreated update the button without
     * opening a dialog.
     */
    private boolean firstCallback = true;

    // 构建创建提示框
    private ConfirmDialog buildCreateDialog() {
        // Each call builds a new dialog and stores it in the field as well as returning it, and
        // showCreateDialog then assigns that same value again.
        createDialog = new ConfirmDialog(getActivity());
        createDialog.setGravity(Gravity.CENTER);
        createDialog.setMessage(ResourceHelper.getInstance().getString(R.string.sure_create_by_cost_100_coin));
        createDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.continue_create), new OnItemSelectListener() {
            @Override
            public void onSelected(DialogHandle y, int which) {
                y.cancel();
                // Confirming cancels the dialog, then opens EditKRoomActivity from the hosting
                // activity.
                Intent intent = new Intent(getActivity(), EditKRoomActivity.class);
                startActivity(intent);
            }
        });
        createDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onSelected(DialogHandle y, int which) {
                y.cancel();
            }
        });
        return createDialog;
    }

    // 构建余额不足提示框
    private ConfirmDialog buildCoinDialog() {
        coinDialog = new ConfirmDialog(getActivity());
        coinDialog.setGravity(Gravity.CENTER);
        coinDialog.setMessage(ResourceHelper.getInstance().getString(R.string.coin_not_enough));
        coinDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onSelected(DialogHandle y, int which) {
                y.cancel();
                // Both buttons dismiss LoadingDialog2 as well as closing this dialog.
                LoadingDialog2.dismiss();
            }
        });
        coinDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.go_to_pay), new OnItemSelectListener() {
            @Override
            public void onSelected(DialogHandle y, int which) {
                y.cancel();
                // The second argument is a fixed source label passed to the recharge launcher for
                // this entry point.
                ActivityLauncher.startRecharge(getActivity(), "余额不足弹窗");
                LoadingDialog2.dismiss();
            }
        });
        return coinDialog;
    }

    private void bindClickListeners() {
        createKRoomTv.setOnClickListener(this);
    }

    private void initViews() {
        bgImageView = (ImageView) getView().findViewById(R.id.create_kroom_bg_iv);
        // The decoded bitmap is kept in a field so onDestroy can clear the view and recycle it.
        bgBitmap = BitmapUtil
            .decodeResource(getActivity().getResources(), R.drawable.create_kroom_bg, null);
        bgImageView.setImageBitmap(bgBitmap);
        createKRoomTv = (TextView) getView().findViewById(R.id.create_kroom_create_tv);
        createKRoomTv.setText(ResourceHelper.getInstance().getString(R.string.create_kroom));
        ((TextView) getView().findViewById(R.id.create_tip_1)).setText(ResourceHelper.getInstance().getString(R.string.everyone_can_create_one_kroom));
        ((TextView) getView().findViewById(R.id.create_tip_2)).setText(ResourceHelper.getInstance().getString(R.string.create_kroom_need_cost_100_coin));
        ((TextView) getView().findViewById(R.id.tv_kroom_contain_ten_person_nowr)).setText(ResourceHelper.getInstance().getString(R.string.kroom_contain_ten_person_now));
    }

    public void dismissCreateDialog() {
        if (createDialog != null) {
            createDialog.dismiss();
        }
    }

    public void dismissCoinDialog() {
        if (coinDialog != null) {
            coinDialog.dismiss();
        }
    }

    public void showCreateDialog() {
        // A dialog that is still showing is kept; otherwise a new one is built and replaces the
        // stored reference.
        if (createDialog == null || !createDialog.isShowing()) {
            createDialog = buildCreateDialog();
        }
        if (!createDialog.isShowing()) {
            createDialog.show();
        }

    }

    public void showCoinDialog() {
        // Same keep-or-rebuild rule as showCreateDialog, applied here to the low-balance dialog.
        if (coinDialog == null || !coinDialog.isShowing()) {
            coinDialog = buildCoinDialog();
        }
        if (!coinDialog.isShowing()) {
            coinDialog.show();
        }
    }

    @Override
    public void onLimitChecked(boolean succ, int roomKid) {
        // The loading dialog is closed on every answer, successful or not, before the flags are
        // read.
        LoadingDialog2.dismiss();
        if (succ) {
            // Codes other than 0, 1 and 2, and any unsuccessful answer, leave both flags at their
            // previous values. For example, a first answer with succ false keeps the initial false
            // flags, so the button shows the only-one text and is disabled.
            switch (roomKid) {
                case 0: {
                    //正常
                    hasRoom = true;
                    canCreate = true;
                    break;
                }
                case 1: {
                    //余额不足
                    hasRoom = true;
                    canCreate = false;
                    break;
                }
                case 2: {
                    //已创建房间
                    hasRoom = false;
                    canCreate = true;
                    break;
                }
            }
        }
        // Only hasRoom decides the button: codes 0 and 1 enable it with the create text, and code
        // 2 disables it with the only-one text. canCreate has no effect on the button.
        if (hasRoom) {
            createKRoomTv.setText(ResourceHelper.getInstance().getString(R.string.create_kroom));
            createKRoomTv.setEnabled(true);
        } else {
            createKRoomTv.setText(ResourceHelper.getInstance().getString(R.string.everyone_only_can_create_one_kroom));
            createKRoomTv.setEnabled(false);
        }
        // The first result only refreshes the button. Every later successful result opens a dialog:
        // the create dialog if canCreate is set, otherwise the coin dialog.
        if (firstCallback) {
            firstCallback = false;
        } else if (succ) {
            if (canCreate) {
                showCreateDialog();
            } else {
                showCoinDialog();
            }
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before checkLimit is called, so the answer to that first check reaches
        // onLimitChecked.
        RoomManager.getInstance().addListener(this);
        LoadingDialog2.show(getActivity(), R.string.loading);
        if (NetworkUtils.isNetworkConnected()) {
            RoomManager.getInstance().checkLimit();
        } else {
            // With no network, checkLimit is not called here, so there is no first result to wait
            // for and the first result after a later click opens a dialog.
            firstCallback = false;
            LoadingDialog2.dismiss();
            ToastUtil.showToast(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }
        initViews();
        bindClickListeners();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.create_kroom_create_tv) {
            // With no network the click only shows a toast. No check is started, so no dialog
            // opens.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtil.showToast(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                // Tracked here as well, because the early return skips the tracking call at the
                // end of the method.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Each click starts a fresh check, and onLimitChecked opens the dialog later, once the
            // answer arrives.
            LoadingDialog2.showText(getActivity(), ResourceHelper.getInstance().getString(R.string.loading), true);
            RoomManager.getInstance().checkLimit();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the application context rather than the passed inflater. attachToRoot
        // is false because the fragment framework attaches the returned view itself.
        return LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.fragment_create_kroom, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so neither stays on screen after the fragment is
        // destroyed.
        dismissCoinDialog();
        dismissCreateDialog();
        if (bgImageView != null) {
            bgImageView.setImageBitmap(null);
        }
        if (bgBitmap != null) {
            // The ImageView is cleared before recycling so it no longer draws the recycled bitmap.
            // The field is then nulled, so a later call skips this step.
            bgBitmap.recycle();
            bgBitmap = null;
        }
        // Unregistering stops RoomManager from calling back into this destroyed fragment.
        RoomManager.getInstance().removeListener(this);
    }

    /**
     * This callback and the ones below have empty bodies; the screen reacts only to
     * onLimitChecked.
     */
    @Override
    public void onFinish() {

    }

    @Override
    public void onUsersUpdate(List<KRoomUserInfo> userInfos) {

    }

    @Override
    public void onItemUserEvent(int eventType, int ePos, KRoomUserInfo userInfo, JSONObject jBody) {

    }

    @Override
    public void onUserAccept(int micPos, boolean ison) {

    }

    @Override
    public void onChatMessage(int from, String nick, JSONObject chatMsgJson) {

    }

    @Override
    public void onJsonEvent(JSONObject jBody) {

    }

    @Override
    public void onSingInvite(int op) {

    }

    @Override
    public void onTicketUpdate(int uid, int ticket) {

    }
}
