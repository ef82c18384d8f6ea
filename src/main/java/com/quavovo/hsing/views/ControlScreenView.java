/*
 * A screen-occupy control with three clickable state layouts inflated from control_screen_view. A
 * click shows a loading dialog, asks GiftManager for the radio or KTV gift list, and sets a
 * 10-second timeout. When the typed gift list arrives through the listener callback, confirmOccupy
 * cancels the timeout, finds the current mic user, and opens a ControlScreenDialog. That dialog
 * gets empty data for state one, or the stored song and gift fields for states two and three.
 * pendingViewId guards the single request in flight, and both confirmOccupy and the timeout reset
 * it. A TimerHandler with a weak reference passes messages 0–3 (countdown, collapse, timeout, show
 * state one) to dispatchTimerMessage.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.ControlScreenDialog;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ControlScreenView extends RelativeLayout implements View.OnClickListener, GiftManager.GiftListListener {
    /**
     * Static, so every instance shares it; confirmOccupy opens the dialog only when it is
     * non-null.
     */
    public static FriendsSongMenuGiftItem giftItem;    //选中的礼物
    /**
     * Given to the dialog in both bind branches, and set back to 1 when the countdown reaches
     * zero.
     */
    public int controlNeed = 1;
    private Handler handler;
    private LinearLayout stateOneLayout, stateTwoLayout, stateThreeLayout, stateTwoContentLayout;
    private TextView occupyTimeText;
    private RoundImageView1 sendAvatar, getAvatar;
    private ScrollTextView contentText; //占领文字
    /**
     * Seconds of occupation left. Message 0 lowers it once per second, and collapseStateTwo shows
     * state three only while it is above zero.
     */
    private int countdownSeconds;
    private int minPrice;
    /**
     * Passed to the dialog only when state two or three was clicked.
     */
    private String songTitle, songId, songCover, singerName;
    private String roomId, userId;
    private int giftId;
    private int giftCount;
    /**
     * -1 means no occupy request is pending; it holds the id of the clicked layout so
     * confirmOccupy can choose what to bind.
     */
    private int pendingViewId = -1;

    private ControlScreenDialog occupyDialog;
    private LoadingDialog loadingDialog;

    public ControlScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers with the gift manager so onTypedGiftListLoaded can complete a pending occupy.
        GiftManager.getInstance().addListener(this);
        // Delayed messages go through a handler that holds this view only weakly.
        handler = new TimerHandler(this);
    }

    /**
     * 占领银幕
     */
    private void occupySeat(View v, boolean checkTime) {
        // A click made while a request is pending is ignored until confirmOccupy or the timeout
        // clears the id.
        if (pendingViewId == -1) {
            pendingViewId = v.getId();
            // 先显示一个等待框，然后请求网络数据
            if (null != loadingDialog && !loadingDialog.getActivity().isFinishing()) {
                loadingDialog.show();
            } else {
                loadingDialog = new LoadingDialog(ActivityUtil.getTopActivity());
                // Not cancelable, so only confirmOccupy or the timeout message can dismiss it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
            if (checkTime) {    //先拉取礼物列表，超时则提示
                if (KRoomHandler.getInstance().isRadioRoom()) {
                    GiftManager.getInstance().requestRadioGiftList(false);
                } else {
                    GiftManager.getInstance().requestKtvGiftList(false);
                }
                // Message 2 fires after 10,000 ms; confirmOccupy removes it if the gift list
                // arrives first.
                handler.sendEmptyMessageDelayed(2, 10 * 1000);
            } else {
                // Without the time check, the gift fetch is skipped and the dialog opens at once.
                confirmOccupy();
            }
        }
    }

    /**
     * 收缩状态二布局
     */
    private void collapseStateTwo() {
        final ViewGroup.LayoutParams lp = stateTwoLayout.getLayoutParams();
        final int originWidth = stateTwoLayout.getWidth();
        final int min = ScreenUtil.dpToPx(84.67f);
        // The value runs from 1 to 0 and weights the extra width above min. For example, a 300 px
        // layout with a 100 px min is 200 px wide at 0.5. The overshoot interpolator carries the
        // value past 0 before it settles, so the width briefly drops below min.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                lp.width = (int) (min + (originWidth - min) * fraction);
                stateTwoLayout.setLayoutParams(lp);
            }
        });
        animator.setDuration(600);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The content is hidden while the box shrinks, so it is not squeezed into a
                // narrowing layout.
                stateTwoContentLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stateTwoLayout.clearAnimation();
                stateTwoLayout.setVisibility(GONE);
                // The width goes back to WRAP_CONTENT so the layout sizes to its content the next
                // time it is shown, not to the collapsed width.
                lp.width = LayoutParams.WRAP_CONTENT;
                stateTwoLayout.setLayoutParams(lp);
                stateTwoContentLayout.setVisibility(View.VISIBLE);
                // State three appears only if the countdown is still running.
                if (countdownSeconds > 0) {
                    stateThreeLayout.setVisibility(VISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * 确定立即占领
     */
    private void confirmOccupy() {
        // Nothing happens without a pending request, so a gift list that arrives after the
        // timeout, or without a click, opens nothing.
        if (pendingViewId != -1) {
            //上报控屏
            HashMap<String, String> item = new HashMap<>();
            item.put("click_content", "K房页面-点击占领银幕");
            ReportUtil.trackAppClick(item);
            // 取消超时的handler
            handler.removeMessages(2);
            // A pending request means occupySeat has already created and shown the loading dialog,
            // so it is non-null here.
            loadingDialog.dismiss();
            if (null != giftItem) {
                //获取麦上信息
                KRoomUserInfo currentMicInfo;
                // Radio rooms fall back to the host. Other rooms look up the user of the on-mic
                // item through the router, and the result may still be null.
                if (KRoomHandler.getInstance().isRadioRoom()) {
                    currentMicInfo = KRoomHandler.getInstance().getMicUserInfo();
                    if (null == currentMicInfo) {
                        currentMicInfo = KRoomHandler.getInstance().getRadioHostInfo();
                    }
                } else {
                    currentMicInfo = KRoomHandler.getInstance().getMicUserInfo();
                    if (null == currentMicInfo) {
                        KMicItem onMicKmicItem = KMicJNI.getOnMicItem();
                        if (null != onMicKmicItem) {
                            currentMicInfo = RoomRouter.getUserInfo(onMicKmicItem.getUid());
                        }
                    }
                }

                // A new dialog is built when none exists or its activity is finishing; the dismiss
                // listener clears the field so the next occupy builds a fresh one.
                if (null == occupyDialog || occupyDialog.getActivity().isFinishing()) {
                    occupyDialog = new ControlScreenDialog(ActivityUtil.getTopActivity());
                    occupyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            occupyDialog = null;
                        }
                    });
                }
                // The bound data depends on which state layout was clicked: state one gets zeros
                // and nulls plus controlNeed and the mic info, and states two and three get the
                // stored song and gift fields.
                switch (pendingViewId) {
                    case R.id.control_screen_state1:
                        occupyDialog.bindInfo(0, null, null, 0, 0, null, null, null, controlNeed, null, currentMicInfo);
                        break;
                    case R.id.control_screen_state2:
                    case R.id.control_screen_state3:
                        occupyDialog.bindInfo(giftId, roomId, userId, minPrice, giftCount, songTitle, songId, singerName, controlNeed, songCover, currentMicInfo);
                        break;
                }
                occupyDialog.show();
            } else {
                // 没有拿到礼物数据
                CustomToast.showStringById(HSingApplication.getAppContext(), R.string.data_load_fail_try_again);
            }
            // Cleared in both branches so that the next click can start a new request.
            pendingViewId = -1;
        }
    }

    public void dispatchTimerMessage(Message msg) {
        switch (msg.what) {
            case 0: //倒计时
                // Message 0 counts down by re-posting itself every 1000 ms while time is left. At
                // zero it cancels any pending collapse (message 1), resets controlNeed, and shows
                // state one again.
                countdownSeconds = countdownSeconds - 1;
                // Locale.US keeps the number formatting the same whatever the device locale is.
                occupyTimeText.setText(" " + String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.second_d), countdownSeconds) + "  ");
                if (countdownSeconds > 0) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    handler.removeMessages(1);
                    controlNeed = 1;
                    stateTwoLayout.clearAnimation();
                    stateTwoLayout.setVisibility(View.GONE);
                    stateThreeLayout.setVisibility(View.GONE);
                    stateOneLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                collapseStateTwo();
                break;
            case 2:
                // 超时了
                pendingViewId = -1;
                loadingDialog.dismiss();
                CustomToast.showStringById(HSingApplication.getAppContext(), R.string.data_load_fail_try_again);
                break;
            case 3:
                stateOneLayout.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Only the typed gift list callback takes part in occupying; this one and onGiftSent do
     * nothing.
     */
    @Override
    public void onGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> liveStreamList, ArrayList<FriendsSongMenuGiftItem> colorfulList1,
                                 ArrayList<FriendsSongMenuGiftItem> colorfulList2, ArrayList<FriendsSongMenuGiftItem> colorfulList3, int flag) {

    }

    @Override
    public void onGiftSent(int accType, JSONObject accountBalance, int cost, int extral, int flag, int errorCode) {

    }

    @Override
    public void onTypedGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> normalGiftList, ArrayList<FriendsSongMenuGiftItem> giftList1, ArrayList<FriendsSongMenuGiftItem> giftList2, ArrayList<FriendsSongMenuGiftItem> giftList3, ArrayList<FriendsSongMenuGiftItem> giftList4, ArrayList<FriendsSongMenuGiftItem> giftList5, int type, boolean fromCache) {
        // Any typed gift list load completes a pending occupy, whichever request caused it.
        confirmOccupy();
    }

    /**
     * Static with a weak reference, so queued delayed messages do not keep the view alive; a
     * message that arrives after the view has been collected is dropped.
     */
    private static class TimerHandler extends Handler {
        private WeakReference<ControlScreenView> viewRef;

        public TimerHandler(ControlScreenView controlScreenView) {
            viewRef = new WeakReference<>(controlScreenView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ControlScreenView controlView = viewRef.get();
            if (null != controlView) {
                controlView.dispatchTimerMessage(msg);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every state layout click takes the gift-list fetch path with the timeout.
        occupySeat(v, true);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With attachToRoot true, inflate returns this view itself, and the layout's children are
        // added under it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.control_screen_view, this, true);
        stateOneLayout = view.findViewById(R.id.control_screen_state1);
        stateTwoLayout = view.findViewById(R.id.control_screen_state2);
        stateThreeLayout = view.findViewById(R.id.control_screen_state3);
        stateTwoContentLayout = view.findViewById(R.id.control_screen_state2_content_layout);
        contentText = view.findViewById(R.id.control_content);
        sendAvatar = view.findViewById(R.id.send_riv);
        getAvatar = view.findViewById(R.id.get_riv);
        occupyTimeText = view.findViewById(R.id.occupy_time);

        stateOneLayout.setBackgroundResource(R.drawable.shape_29px_round_purple);
        // All three state layouts share this view's click handler, and pendingViewId records which
        // one was clicked.
        stateOneLayout.setOnClickListener(this);
        stateTwoLayout.setOnClickListener(this);
        stateThreeLayout.setOnClickListener(this);
    }

    public void setControlNeed(int controlNeed) {
        this.controlNeed = controlNeed;
    }
}
