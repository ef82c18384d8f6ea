/*
 * Shows a small draggable room overlay window that reacts to EventBus messages once attach
 * registers it and keeps an activity. Event 6605 checks the overlay permission, and show then adds
 * the view to the WindowManager and runs a frame-by-frame loading animation. Event 6607 replaces
 * that animation with a once-a-second CountdownTask, which lowers KRoomHandler's pending count and
 * removes the mic item when the count runs out. Touch handling moves the window and shrinks it to
 * icon width while dragging, then snaps it to the screen edge on release. The single instance uses
 * the application context; release unregisters it and drops the activity, and hideView takes it
 * off the window.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.MicToastDialog;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class MiniKroomView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener, EventBus.EventListener {

    private ImageView loadingImage;

    private RoundImageView1 loadingShadow;

    private RelativeLayout countLayout;

    private TextView countText;

    private RelativeLayout closeLayout;

    /**
     * Created lazily by getInstance with the application context, so the view is not tied to any
     * one activity.
     */
    private static MiniKroomView instance;

    private ConfirmDialog dialog;

    /**
     * Both stay null until the first addToWindow; refreshLayout returns early while layoutParams
     * is null, and later adds reuse the same params, including the last dragged position.
     */
    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Raw screen coordinates of the previous touch event, used to work out the delta for each
     * move.
     */
    private int lastX = 0;

    private int lastY = 0;

    /**
     * Raw coordinates where the current gesture started, compared with the release point to tell a
     * tap from a drag.
     */
    private int downX;

    private int downY;

    private AnimationDrawable loadingAnimation;

    /**
     * Set by attach and cleared by release; onEvent and showConfirmDialog do nothing while it is
     * null or finishing.
     */
    private Activity activity;
    private MicToastDialog popup;
    private View placeholderView;
    private RoundImageView1 coverImage;
    private LinearLayout totalLayout;
    /**
     * Non-null from the start of a collapse until restoreWidth clears it, so a drag starts at most
     * one shrink animation.
     */
    private ValueAnimator widthAnimator;

    // 存储麦位ID
    private int micId;

    /**
     * Replaced by each startCountdown and nulled by cancelCountdown, so no more than one timer is
     * kept here.
     */
    private Timer countdownTimer; // 计时器

    /**
     * Nulling the field after cancel means a second call finds no timer and does nothing.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Runs on the Timer's background thread; the exhausted-count check happens there, while every
     * change to views is posted to the view's thread.
     */
    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            if (KRoomHandler.getInstance().getPendingCount() <= 0) {
                cancelCountdown();
                // The second argument passed with the stored micId is 1, the same as in onClick.
                KMicJNI.removeItem(micId, 1);
                return;
            }

            // Views and the popup must be touched on the UI thread, so the label update is posted
            // rather than done on the timer thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (popup != null && popup.isShowing()) {
                        popup.updateCountdown(KRoomHandler.getInstance().getPendingCount());
                    }
                    // The count is shown before it is lowered. With pendingCount 3 the
                    // label reads 3, 2, 1, and the fourth tick removes the item.
                    int count = KRoomHandler.getInstance().getPendingCount();
                    KRoomHandler.getInstance().setPendingCount(count - 1);
                    countText.setText(String.valueOf(count));

                }
            });
        }
    }

    // 恢复原始宽度
    private synchronized void restoreWidth() {
        // Only undoes a shrink begun by collapseToIcon. The wide background and placeholder come
        // back first, and the animator is cancelled before the width returns to WRAP_CONTENT, so
        // no later animation frame overwrites the restored width.
        if (widthAnimator != null) {
            totalLayout.setBackgroundResource(R.drawable.mini_kroom_bg);
            placeholderView.setVisibility(View.VISIBLE);
            widthAnimator.cancel();
            // 设置为宽布局完整展示
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing the animator lets the next drag shrink the window again.
        widthAnimator = null;
    }

    /**
     * Double-checked lock: the synchronized block is entered only while no instance exists yet.
     */
    public static MiniKroomView getInstance() {
        if (instance == null) {
            synchronized (MiniKroomView.class) {
                if (instance == null) {
                    instance = new MiniKroomView();
                }
            }
        }
        return instance;
    }

    /**
     * Built once and reused until dismissDialog clears it. Its OK button saves the checkbox state,
     * and a saved flag stops checkOverlayPermission from showing the tip again.
     */
    private ConfirmDialog createConfirmDialog() {
        if (dialog == null) {
            dialog = new ConfirmDialog(activity, true);
            dialog.setContentGravity(Gravity.CENTER);
            dialog.showCheckBox();
            dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {

                @Override
                public void onItemSelected(DialogHandle handle, int position) {
                    CheckBox checkBox = dialog.getCheckBox();
                    if (checkBox != null && checkBox.isChecked()) {
                        //不再提醒
                        AppPrefs.getInstance().setOverlayTipDisabled(true);
                    }
                    handle.cancel();
                }
            });
        }
        return dialog;
    }

    /**
     * The application context is used because the overlay is added to the window manager and
     * outlives any single screen.
     */
    private MiniKroomView() {
        super(HSingApplication.getInstance());
        initViews();
    }

    /**
     * Besides hiding, clears the global flag that event 6606 sets.
     */
    private void dismissAndReset() {
        hideView();
        HSingApplication.miniKroomShowing = false;
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children straight to this view.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.kroom_mini_layout, this);
        TextView sing_tv = root.findViewById(R.id.sing_tv);
        sing_tv.setText(ResourceHelper.getInstance().getString(R.string.wait_for_sing));
        loadingImage = root.findViewById(R.id.play_loading_iv);
        loadingShadow = root.findViewById(R.id.play_loading_shadow);
        placeholderView = root.findViewById(R.id.v_place);
        countLayout = root.findViewById(R.id.count_rl);
        coverImage = root.findViewById(R.id.cover_riv);
        closeLayout = root.findViewById(R.id.close_rl);
        countText = root.findViewById(R.id.count_num_tv);
        totalLayout = root.findViewById(R.id.total_rlayout);
        closeLayout.setOnClickListener(this);
        coverImage.setType(1);
        coverImage.setBorderRadius(2);
        loadingShadow.setType(1);
        loadingShadow.setBorderRadius(2);
    }

    /**
     * Window params are built only on the first call. Android O and later need
     * TYPE_APPLICATION_OVERLAY for app overlays; older versions use TYPE_SYSTEM_ALERT. Any
     * exception from addView is caught and printed.
     */
    private void addToWindow() {
        if (windowManager == null) {
            windowManager = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);// 设置窗口管理器
            layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (UrlConfig.isRtlLanguage()) {
                totalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                // Right-to-left languages put the window on the right edge: with a 1080 px screen
                // and a 300 px measured width, x becomes 780.
                layoutParams.x = ScreenUtil.getScreenWidth() - getMeasuredWidth();
            } else {
                totalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                layoutParams.x = 0;
            }
            // Places the window's top edge 129.33 dp above the bottom of the screen.
            layoutParams.y = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(129.33f);
            layoutParams.format = -3;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            // FLAG_NOT_FOCUSABLE keeps key input with the app underneath the overlay.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        try {
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every move event, and the guard keeps later calls from restarting the animation.
     * Over 300 ms the width goes linearly from the current layout width to 60 dp, and each frame
     * writes the width into the window params.
     */
    private synchronized void collapseToIcon() {
        if (widthAnimator != null) return;

        // 设置为图标宽度
        totalLayout.setBackgroundResource(R.drawable.mini_kroom_bg2);
        placeholderView.setVisibility(View.GONE);
        // 创建插值动画
        widthAnimator = ValueAnimator.ofInt(totalLayout.getWidth(), ScreenUtil.dpToPx(60));
        widthAnimator.setDuration(300);
        widthAnimator.setInterpolator(new LinearInterpolator());
        widthAnimator.addUpdateListener(animation -> {
            int width = (int) animation.getAnimatedValue();
            layoutParams.width = width;
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        widthAnimator.start();
    }

    public void hideLoading() {
        loadingImage.setVisibility(View.GONE);
        loadingShadow.setVisibility(View.GONE);
        countLayout.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    /**
     * Fills the cover image through the shared ImageLoader with the default options.
     */
    public void loadCover(String pictureUrl) {
        ImageLoader.getInstance().showUrlWith(coverImage, pictureUrl, ImageDefaults.defaultOptions);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Events are dropped while no live activity is attached.
        if (activity == null || (activity != null && activity.isFinishing())) {
            return;
        }
        switch (event.id) {
            case 6603:
                dismissAndReset();
                break;
            case 6604:
                hideView();
                break;
            case 6605:
                checkOverlayPermission();
                break;
            case 6606:
                KRoom kRoom = (KRoom) event.data;
                if (kRoom != null) {
                    loadCover(kRoom.getPic_url());
                }
                HSingApplication.miniKroomShowing = true;
                break;
            case 6607: {
                KMicItem item = (KMicItem) event.data;
                if (item == null) {
                    break;
                }
                // When the item is the user's own mic and the overlay is visible, the countdown
                // starts and the popup opens in the false mode. Otherwise the popup opens in the
                // true mode only when the second on-mic item belongs to the current user.
                if (item.isMyMic()) {
                    if (getVisibility() == View.VISIBLE) {
                        startCountdown();// 开始计时
                        showPopup(false);
                    }
                } else {
                    KMicItem secondItem = KMicJNI.getSecondOnMicItem();
                    if (getVisibility() == View.VISIBLE && secondItem != null && secondItem.getUid() == HSingApplication.getInstance().getUid()) {
                        showPopup(true);
                    }
                }
                // Stored in both branches; the countdown end and the popup button use it to remove
                // the item.
                micId = item.getId();
                break;
            }
            case 6608: {
                cancelCountdown();
                break;
            }
        }
    }

    /**
     * Puts the window back on the edge that matches the current language direction and resets the
     * wide background. It returns at once if the window was never added.
     */
    public void refreshLayout() {
        if(layoutParams == null){
            return;
        }
        if (UrlConfig.isRtlLanguage()) {
            totalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            layoutParams.x = ScreenUtil.getScreenWidth() - getMeasuredWidth();
        } else {
            totalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            layoutParams.x = 0;
        }
        totalLayout.setBackground(null);
        totalLayout.setBackgroundResource(R.drawable.mini_kroom_bg);
        try {
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Made INVISIBLE before removal; isPopupShowing and event 6607 read this visibility. Removing
     * a view that is not attached throws, and that is caught here.
     */
    public void hideView() {
        setVisibility(View.INVISIBLE);
        if (windowManager != null) {
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideLoading();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Registers for six event ids. A return of false from onTouch lets clicks still reach the
     * clickable view.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        setClickable(true);
        setOnTouchListener(this);
        EventBus.getInstance().register(this,
                6607,
                6606,
                6608,
                6605,
                6604,
                6603);
    }

    /**
     * Also handles the two buttons of MicToastDialog, which is built with this view as its
     * listener.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                onCloseClicked();
                break;
            case R.id.mic_toast_tv2:
                EventBus.getInstance().post(new EventBus.EventMessage(6601));
                dismissPopup();
                break;
            case R.id.mic_toast_bt1:
                // Removes the mic item and stops the countdown only when the popup reports the
                // user is not in the room; it closes in both cases.
                if (!popup.isInRoom()) {
                    cancelCountdown();
                    KMicJNI.removeItem(micId, 1);
                }
                dismissPopup();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The target uid comes from the radio handler for radio rooms and from the room info module
     * otherwise. If there is none, event 6602 is posted with false, and the overlay is hidden only
     * when the room state is 0. If there is one, it must be an Integer and opens the user dialog.
     */
    private void onCloseClicked() {
        KRoom currentRoom = KRoomHandler.getInstance().getCurrentRoom();
        Object targetUid = null;
        if (currentRoom != null && currentRoom.isRadio()) {
            targetUid = KRoomHandler.getInstance().getRadioTargetUid();
        } else {
            targetUid = RoomModuleHub.getRoomInfoModule().getTargetUid();
        }
        if (targetUid == null) {
            EventBus.EventMessage eventMessage = new EventBus.EventMessage(6602);
            eventMessage.data = false;
            EventBus.getInstance().post(eventMessage);
            if (KRoomHandler.getInstance().getRoomState() == 0) {
                dismissAndReset();
            }
        } else {
            int uid = (Integer) targetUid;
            KRoomDialogManager.getInstance().showUserDialog(uid);
        }
    }

    /**
     * Returning false leaves the event to the normal click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventaction = event.getAction();
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();

        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                downX = X;
                downY = Y;
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                int currentY = (int) event.getRawY();
                // Each move shifts the window by the finger's travel: with lastX 500 and currentX
                // 520, dx is -20 and x grows by 20.
                int dx = lastX - currentX;
                int dy = lastY - currentY;

                layoutParams.x = layoutParams.x - dx;
                layoutParams.y = layoutParams.y - dy;
                if (windowManager != null) {
                    try {
                        windowManager.updateViewLayout(this, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lastX = currentX;
                lastY = currentY;
                collapseToIcon(); // 拖动时收缩为图标
                break;

            case MotionEvent.ACTION_UP:
                int upX = (int) event.getRawX() - downX;
                int upY = (int) event.getRawY() - downY;
                // Total travel since the down event, truncated to int. Moving 9 px and 12 px gives
                // 15, which is not under 15, so event 6601 is not posted.
                int micDis = (int) Math.sqrt((upX * upX + upY * upY));
                if (micDis < 15) {
                    EventBus.getInstance().post(new EventBus.EventMessage(6601));
                    dismissPopup();
                }
                // Whether or not the gesture was a tap, the window snaps to the side edge; y keeps
                // its dragged value.
                if (UrlConfig.isRtlLanguage()) {
                    //阿拉伯吸附到右侧，否则吸附到左侧
                    layoutParams.x = ScreenUtil.getScreenWidth() - getMeasuredWidth();
                } else {
                    layoutParams.x = 0;
                }

                if (windowManager != null) {
                    try {
                        windowManager.updateViewLayout(this, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                restoreWidth();
                break;
        }
        return false;
    }

    /**
     * Reports the overlay view's own visibility, not whether the MicToastDialog is open.
     */
    public boolean isPopupShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Unregisters first, so no event can reach the view after the activity reference is dropped.
     */
    public void release() {
        EventBus.getInstance().unregister(this);
        dismissDialog();
        dismissPopup();
        activity = null;
    }

    /**
     * Any open popup is closed first. The new one is tied to the topmost activity from
     * ActivityLauncher, not the attached one, and none is created when there is no top activity.
     */
    public void showPopup(boolean checkAndShow) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
        Activity activty = ActivityLauncher.getTopActivity();
        if (activty != null) {
            popup = new MicToastDialog(activty, this);
            popup.showMode(checkAndShow);
        }
    }

    /**
     * From Android M, drawing overlays needs the user's grant: without it the settings screen
     * opens with request code 101, and the view is shown only if the grant is already there. If no
     * activity handles that intent, the tip dialog appears unless turned off. Before M, the tip
     * may appear and the view is shown at once.
     */
    public void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            if (!Settings.canDrawOverlays(activity)) {
                try {
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, 101);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    if (!AppPrefs.getInstance().isOverlayTipDisabled()) {
                        showConfirmDialog();
                    }
                }
            } else {
                show();
            }
        } else {
            if (!AppPrefs.getInstance().isOverlayTipDisabled()) {
                showConfirmDialog();
            }
            show();
        }
    }

    public void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingShadow.setVisibility(View.VISIBLE);
        countLayout.setVisibility(View.GONE);
    }

    public void showConfirmDialog() {
        if (activity == null || (activity != null && activity.isFinishing())) {
            return;
        }
        ConfirmDialog dialog = createConfirmDialog();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void show() {
        addToWindow();
        setVisibility(View.VISIBLE);
        // startLoading
        startLoadingAnimation();
    }

    /**
     * Hides the loading images and shows the count. Any old timer is cancelled first, and the
     * first tick runs at once, then every 1000 ms.
     */
    public void startCountdown() {
        loadingImage.setVisibility(View.GONE);
        loadingShadow.setVisibility(View.GONE);
        countLayout.setVisibility(View.VISIBLE);
        cancelCountdown();
        countdownTimer = new Timer();
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
    }

    public void startLoadingAnimation() {
        showLoading();
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    /** Closes the small room window and drops what it holds. */
    public void closeRoom() {
        // Hiding comes before release, so the view leaves the window while the activity reference
        // is still set.
        hideView();
        release();
    }

    public void showAfterPermission() {
        show();
    }

    public void showPermissionTip() {
        showConfirmDialog();
    }
}
