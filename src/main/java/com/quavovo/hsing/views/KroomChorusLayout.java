/*
 * Shows a two-seat chorus waiting panel for one mic item: the mic owner sits in seat 0 and the
 * partner in seat 1. Each seat has a follow icon, and the panel also has a start or apply button
 * and a give-up countdown. bindMic stores currentMic and sets up the whole panel, calling
 * bindSeatUser for each seat; updatePartner and onMicSelected act only when their mic id matches
 * currentMic. A Handler counts down once per second from 15, showing the value and passing it to
 * KRoomDialogManager.updateVolume. Views are looked up in onFinishInflate, so the bind methods
 * must run after inflation. The event bus registration made in the constructor lasts until
 * unregisterEvents.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.RenderMode;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.ChorusLyricDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.callback.MicItemCallback;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class KroomChorusLayout extends RelativeLayout implements View.OnClickListener,
        MicItemCallback, EventBus.EventListener {
    private RelativeLayout giveUpLayout;
    private TextView songNameText;
    private TextView countdownText;
    private TextView giveUpButton;
    private HSingTextXView startButton;
    /**
     * The per-seat arrays share one index: 0 is the mic owner and 1 is the partner, filled by
     * bindSeatUser.
     */
    private RelativeLayout[] userLayouts = new RelativeLayout[2];
    private RoundImageView1[] portraitViews = new RoundImageView1[2];
    private ImageView[] focusIcons = new ImageView[2];
    private HSingTextXView[] userNameViews = new HSingTextXView[2];
    private LottieAnimationView[] waitingAnimViews = new LottieAnimationView[2];

    /**
     * Null until bindMic and again after reset; updateUserList, updatePartner and onMicSelected
     * compare its id before doing anything.
     */
    private KMicItem currentMic;
    private Handler countdownHandler;
    /**
     * Remaining seconds of the give-up countdown, set to 15 by bindMic; inviteUser and the
     * portrait click also pass it to the seat popups.
     */
    private int countdown;

    private ChorusLyricDialog chorusDialog;

    public KroomChorusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays hidden until bindMic makes it visible; reset hides it again.
        setVisibility(GONE);
        // events that update the follow icons
        EventBus.getInstance().register(this, 6103, 6104);
        // A no-argument Handler runs on the Looper of the constructing thread, which here is the
        // view's UI thread. Every message is one tick.
        countdownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Example: after bindMic sets 15, the first tick shows 14 and schedules another;
                // the fifteenth tick reaches 0, shows it and schedules nothing more.
                countdown--;
                if (countdown > 0) {
                    countdownText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.give_up_countdown_d), countdown));
                    KRoomDialogManager.getInstance().updateVolume(countdown);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // The last tick still updates the text and passes 0 to updateVolume, but it
                    // ends the chain.
                    countdownText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.give_up_countdown_d), countdown));
                    KRoomDialogManager.getInstance().updateVolume(countdown);
                }
            };
        };
    }

    /**
     * Runs from onFinishInflate. Every other method uses the fields it sets, so none may be called
     * before inflation finishes.
     */
    private void initViews() {
        countdownText = (TextView) findViewById(R.id.kroom_chorus_giveup_cd);
        giveUpButton = (TextView) findViewById(R.id.kroom_chorus_giveup);
        songNameText = (TextView) findViewById(R.id.kroom_chorus_giveup_songname);
        startButton = (HSingTextXView) findViewById(R.id.kroom_chorus_start);
        giveUpLayout = (RelativeLayout) findViewById(R.id.kroom_chorus_giveup_rl);

        userLayouts[0] = (RelativeLayout) findViewById(R.id.include_chorus_waiting_user_layout1);
        userLayouts[1] = (RelativeLayout) findViewById(R.id.include_chorus_waiting_user_layout2);
        // Both seat layouts use the same child ids, so each lookup is scoped to its own seat
        // layout instead of to the whole view.
        for (int i = 0; i < userLayouts.length; i++) {
            portraitViews[i] = userLayouts[i].findViewById(R.id.pk_waiting_portrait);
            portraitViews[i].setBorder(2, getResources().getColor(R.color.pure_white_50));
            // Portrait and focus clicks go to onClick, which reads the uid from the view's tag.
            portraitViews[i].setOnClickListener(this);
            focusIcons[i] = userLayouts[i].findViewById(R.id.pk_waiting_focus);
            // The tag starts at 0 so the int cast in onEvent never unboxes null before a seat
            // is bound.
            focusIcons[i].setTag(0);
            focusIcons[i].setOnClickListener(this);
            userNameViews[i] = userLayouts[i].findViewById(R.id.pk_waiting_user_name);
            // The level view is hidden in both seats.
            userLayouts[i].findViewById(R.id.pk_waiting_user_level).setVisibility(View.GONE);
            waitingAnimViews[i] = userLayouts[i].findViewById(R.id.pk_waiting_ani);
            // repeat forever
            waitingAnimViews[i].setRepeatCount(LottieDrawable.INFINITE);
            waitingAnimViews[i].setRenderMode(RenderMode.HARDWARE);
            waitingAnimViews[i].setAnimation("hechang.json");
            // Hidden until bindMic (with a nonzero propers start) or startWaitingAnimation plays
            // it.
            waitingAnimViews[i].setVisibility(INVISIBLE);
        }
        giveUpButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        giveUpButton.setText(HSingApplication.getResString(R.string.giveup));
    }

    /**
     * Fills one seat for a uid. It first cancels any pending countdown tick and hides the give-up
     * panel, so a caller that wants a countdown must start it after this returns, as bindMic does.
     */
    private void bindSeatUser(int uid, int index) {
        countdownHandler.removeCallbacksAndMessages(null);
        giveUpLayout.setVisibility(GONE);
        KRoomUserInfo userInfo = RoomRouter.getUserInfo(uid);
        // The uid tag decides what a portrait click does in onClick: 0 or less opens the seat
        // popup, anything else opens that user's profile.
        portraitViews[index].setTag(uid);
        if (userInfo != null) {
            userNameViews[index].setText(userInfo.getName());
            ImageLoader.getInstance().showUrlWith(portraitViews[index],
                    userInfo.getMiddleHeadImg(), ImageDefaults.loginOptions);
        } else {
            // Used when the room has no record for this uid. The immediate return value and the
            // callback both write the same seat, and each does so only when its info is non-null.
            UserInfo info = UserInfoManager.getInstance().getUserInfoAsync(uid, new UserInfoManager.UserInfoCallback2() {
                @Override
                public void onGetUserInfoCallback(boolean isSuccess, UserInfo info, Object obj) {
                    if (info != null) {
                        userNameViews[index].setText(info.nick);
                        ImageLoader.getInstance().showUrlWith(portraitViews[index],
                                info.getMiddleHeadImg(), ImageDefaults.loginOptions);
                    }
                }
            }, null);
            if (info != null) {
                userNameViews[index].setText(info.nick);
                ImageLoader.getInstance().showUrlWith(portraitViews[index], info.getMiddleHeadImg(),
                        ImageDefaults.loginOptions);
            }
        }

        // The follow icon appears only for other users who are not already followed.
        if (uid != RoomRouter.getMyUid() && !(RelationManager.getInstance().isFocused(uid))) {
            focusIcons[index].setVisibility(VISIBLE);
        } else {
            focusIcons[index].setVisibility(GONE);
        }
        // onEvent matches this tag against the uid in the event, and a focus click sends it to
        // focusUser.
        focusIcons[index].setTag(uid);
        // Once a partner fills seat 1, the start button is hidden.
        if (index == 1) {
            startButton.setVisibility(GONE);
        }
    }

    @Override
    public void onMicSelected(KMicItem mic) {
        // When the selected mic is the bound one, the start button switches to the disabled
        // applied-chorus look. Any other mic leaves the button as it is.
        if (currentMic != null && currentMic.getId() == mic.getId()) {
            startButton.setText(HSingApplication.getResString(R.string.applied_chorus));
            startButton.setBackgroundResource(R.drawable.bg_applied_chorus);
            startButton.setTextColor(HSingApplication.getResColor(R.color.pure_white_80));
            startButton.setEnabled(false);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // On success, 6103 hides the focus icon of the first seat whose tag matches the uid in
        // msg.arg2, and 6104 shows it. A failed reply changes nothing.
        if (msg.eventType == 6103) {
            if (!msg.success) {
                return;
            }
            for (int i = 0; i < focusIcons.length; i++) {
                // Compares the unboxed tag with the Integer in arg2, so arg2 must hold an Integer.
                if ((int)focusIcons[i].getTag() == ((Integer)msg.arg2).intValue()) {
                    focusIcons[i].setVisibility(GONE);
                    break;
                }
            }
        } else if (msg.eventType == 6104) {
            if (!msg.success) {
                return;
            }
            for (int i = 0; i < focusIcons.length; i++) {
                if ((int)focusIcons[i].getTag() == ((Integer)msg.arg2).intValue()) {
                    focusIcons[i].setVisibility(VISIBLE);
                    break;
                }
            }
        }
    }

    public void inviteUser(int micId, KRoomUserInfo user) {
        // Forwards micId and the user unchanged, along with the bound mic and the seconds left.
        KRoomDialogManager.getInstance().showSeatPopupWithInfo(currentMic, micId, user, countdown);
    }

    /**
     * Hides the panel and empties both seats. It also dismisses the lyric dialog and the menu
     * dialog, and cancels the countdown. The focus icon tags keep their last uid.
     */
    public void reset() {
        setVisibility(GONE);
        startButton.setEnabled(false);
        currentMic = null;
        for (int i = 0; i < 2; i++) {
            waitingAnimViews[i].setVisibility(INVISIBLE);
            waitingAnimViews[i].pauseAnimation();

            portraitViews[i].setImageBitmap(null);
            userNameViews[i].setText("");
        }
        if (chorusDialog != null) {
            chorusDialog.dismiss();
            chorusDialog = null;
        }
        KRoomDialogManager.getInstance().dismissMenuDialog();
        // Without this, a pending tick would keep changing the countdown text and volume after the
        // panel is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    public void startWaitingAnimation() {
        // Hides the start button and cancels the countdown before starting both animations, so the
        // give-up panel does not come back on the next tick.
        startButton.setVisibility(GONE);
        countdownHandler.removeCallbacksAndMessages(null);
        giveUpLayout.setVisibility(GONE);
        for (int i = 0; i < 2; i++) {
            waitingAnimViews[i].setVisibility(VISIBLE);
            waitingAnimViews[i].playAnimation();
        }
    }

    public void unregisterEvents() {
        // Pairs with the registration in the constructor. It also cancels pending ticks so the
        // handler stops touching the views.
        EventBus.getInstance().unregister(this);
        countdownHandler.removeCallbacksAndMessages(null);
    }

    public void updateUserList(int micId, ArrayList<KRoomUserInfo> users) {
        // The queue update goes through only for the mic this panel is bound to.
        if (currentMic != null && currentMic.getId() == micId) {
            KRoomDialogManager.getInstance().updateQueue(users);
        }
    }

    /**
     * Sets up the whole panel for a mic. The order matters: both seats are bound before the
     * countdown starts, because bindSeatUser cancels pending ticks.
     */
    public void bindMic(KMicItem mic) {
        currentMic = mic;
        setVisibility(VISIBLE);

        startButton.setVisibility(VISIBLE);
        for (int i = 0 ; i < 2; i++) {
            // A propers start of 0 keeps the waiting animations paused; any other value plays
            // them.
            if (currentMic.getPropers().getStart() == 0) {
                waitingAnimViews[i].setVisibility(INVISIBLE);
                waitingAnimViews[i].pauseAnimation();
            } else {
                waitingAnimViews[i].setVisibility(View.VISIBLE);
                waitingAnimViews[i].playAnimation();
            }

            portraitViews[i].setImageBitmap(null);
            userNameViews[i].setText("");
        }
        bindSeatUser(mic.getUid(), 0);
        if (mic.getPropers().getPartner() > 0) {
            bindSeatUser(mic.getPropers().getPartner(), 1);
        } else {
            // With no partner, seat 1 gets tag 0. A portrait click then counts as an empty seat,
            // and onEvent cannot match it to any nonzero uid.
            portraitViews[1].setTag(0);
            focusIcons[1].setVisibility(GONE);
            focusIcons[1].setTag(0);
            userNameViews[1].setText(HSingApplication.getResString(R.string.wait_join));
        }
        // Enabled here, but the partner branch below disables it again when the local user is
        // already the partner.
        startButton.setEnabled(true);
        // Owner view: the give-up button appears, and the sing-single button shows only while seat
        // 1 is empty.
        if (mic.getUid() == RoomRouter.getMyUid()) {
            giveUpButton.setVisibility(VISIBLE);
            startButton.setText(HSingApplication.getResString(R.string.sing_single));
            startButton.setBackgroundResource(R.drawable.shape_no_start);
            startButton.setTextColor(HSingApplication.getResColor(R.color.black));
            if (mic.getPropers().getPartner() > 0) {
                startButton.setVisibility(GONE);
            } else {
                startButton.setVisibility(VISIBLE);
            }
        } else {
            giveUpButton.setVisibility(GONE);
            if (mic.getPropers().getPartner() > 0) {
                startButton.setVisibility(GONE);
            } else {
                startButton.setVisibility(VISIBLE);
            }
            // A local user who is already the partner sees the disabled applied-chorus look;
            // everyone else sees the apply label.
            if (mic.getPropers().getPartner() == RoomRouter.getMyUid()) {
                startButton.setText(HSingApplication.getResString(R.string.applied_chorus));
                startButton.setBackgroundResource(R.drawable.bg_applied_chorus);
                startButton.setTextColor(HSingApplication.getResColor(R.color.pure_white_80));
                startButton.setEnabled(false);
            } else {
                startButton.setText(HSingApplication.getResString(R.string.apply_chorus));
                startButton.setBackgroundResource(R.drawable.shape_no_start);
                startButton.setTextColor(HSingApplication.getResColor(R.color.black));
            }
        }
        // Uses mic.getStart(), which is a different value from the propers start checked for the
        // animations above. A value of 0 starts a 15-second give-up countdown.
        if (mic.getStart() == 0) {
            // seconds until the chorus is given up
            countdown = 15;
            giveUpLayout.setVisibility(VISIBLE);
            songNameText.setText(mic.getSongName());
            countdownText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.give_up_countdown_d), countdown));
            // Clearing first keeps a single chain of ticks; calling bindMic twice would otherwise
            // make the count drop twice per second.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    public void updatePartner(int micId, int partnerId) {
        // A partner update for a different mic is ignored.
        if (currentMic != null && currentMic.getId() == micId) {
            bindSeatUser(partnerId, 1);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int partnerId;
        switch (v.getId()) {
            case R.id.pk_waiting_portrait:
                // A tag of 0 or less means the seat is empty, and only the mic owner gets the seat
                // popup for it. A positive tag opens that user's profile.
                partnerId = (Integer) v.getTag();
                if (partnerId <= 0) {
                    if (currentMic.getUid() == RoomRouter.getMyUid()) {
                        KRoomDialogManager.getInstance().showSeatPopup(currentMic, countdown);
                    }
                } else {
                    KRoomUserInfo userInfo = RoomRouter.getUserInfo(partnerId);
                    KRoomDialogManager.getInstance().openUserProfile(userInfo);
                }
                break;

            case R.id.pk_waiting_focus:
                partnerId = (Integer) v.getTag();
                // Passes 6103 as the event type, so a successful follow comes back through
                // onEvent and hides this icon.
                RelationManager.getInstance().focusUser(partnerId, 6103);
                break;
            case R.id.kroom_chorus_giveup:
                if (currentMic != null) {
                    // Removes the bound mic item through the native layer, passing 1 as the second
                    // argument.
                    KMicJNI.removeItem(currentMic.getId(), 1);
                }
                break;
            case R.id.kroom_chorus_start:
                // The owner's button sends the mic's propers timeLong to changeTime. Anyone else
                // gets a ChorusLyricDialog for the current mic.
                if (currentMic.getUid() == RoomRouter.getMyUid()) {
                    KMicJNI.changeTime(currentMic.getId(), currentMic.getPropers().getTimeLong());
                } else {
                    // Any open dialog is dismissed and replaced, so at most one lyric dialog is
                    // held at a time.
                    if (chorusDialog != null) {
                        chorusDialog.dismiss();
                        chorusDialog = null;
                    }
                    if (chorusDialog == null) {
                        chorusDialog = new ChorusLyricDialog(KRoomDialogManager.getInstance().getActivity(), this);
                    }
                    chorusDialog.showSong(currentMic);
                }
                break;
            default:
                break;
        }
        // Runs for every click, including ids the switch ignores.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
