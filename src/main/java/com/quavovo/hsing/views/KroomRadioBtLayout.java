/*
 * Fills the header of a radio room on top of KroomBtLayout. It shows the current singer's avatar,
 * nick and follow button, a line with either the fans count or a live-time countdown, the room
 * number, a shortened topic, and the charm and rank figures. bindRoom fills in the room number and
 * topic and then runs updateSingerInfo, which picks the singer and decides what that line shows.
 * The handler shared with the base class runs the countdown on message 1 and closes the follow
 * guide on message 2. Follow results arrive through the event bus as 6103 and 6104 and change the
 * follow button only for the singer on show.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ColorUtil;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.Locale;

public class KroomRadioBtLayout extends KroomBtLayout {

    private View singerInfoView;
    protected UserNickTextView nickView;
    private TextView fansText;
    private TextView roomIdText;
    private TextView focusText;
    private Drawable levelDrawable;
    private KroomAdmire topicAdmire;
    protected KroomAdmire admireView;
    private ImageView closeButton;
    protected RoundImageView1 avatarView;
    /**
     * Countdown length in seconds. The shown time is this minus elapsedSeconds; both are reset to
     * 0 only in updateSingerInfo, when no singer is found.
     */
    private long totalSeconds;
    private long elapsedSeconds;
    /**
     * Full topic, kept for the topic popup. The header shows at most its first 7 characters.
     */
    private String topicText;
    private Animation fadeOutAnim;

    /**
     * Singer on show. It is also the target of follow and profile actions and the uid that
     * isCurrentMic matches.
     */
    protected KRoomUserInfo singerInfo;

    public KroomRadioBtLayout(Context cxt, AttributeSet attr) {
        super(cxt, attr);
    }

    /**
     * The animation is built once and reused. The view is shown at the start of the animation and
     * hidden at its end.
     */
    private void hideFocusWithAnimation() {
        if (fadeOutAnim == null) {
            fadeOutAnim = AnimationUtils.loadAnimation(HSingApplication.getInstance(),
                    R.anim.slide_left_out_scale);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    focusText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    focusText.setVisibility(View.GONE);
                    focusText.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        focusText.startAnimation(fadeOutAnim);
    }

    @Override
    protected void updateSingerInfo(boolean hasNext, int uid) {
        singerInfoView.setVisibility(View.VISIBLE);
        // The assignment runs only when hasNext is true. If it yields null, or hasNext is false,
        // the singer is looked up by uid instead.
        if (!hasNext || (singerInfo = KRoomHandler.micUserInfo().getMicUserInfo()) == null) {
            singerInfo = RoomRouter.getUserInfo(uid);
            // No user has that uid: the owner is shown instead, the line says the owner is not in
            // a show, and the countdown is stopped and reset.
            if (singerInfo == null) {
                singerInfo = RoomRouter.getOwnerInfo();
                fansText.setText(ResourceHelper.getInstance().getString(R.string.no_in_show));
                fansText.setCompoundDrawablesRelative(null, null, null, null);
                elapsedSeconds = 0;
                totalSeconds = 0;
                handler.removeMessages(1);
            } else {
                // For the user's own uid, the line becomes the countdown with the level icon.
                // Removing pending ticks first keeps a single one-second chain running.
                if (uid == RoomRouter.getMyUid()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        fansText.setCompoundDrawablesRelative(levelDrawable, null, null, null);
                    } else {
                        fansText.setCompoundDrawablesRelative(levelDrawable, null, null, null);
                    }
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                } else {
                    // Anyone else gets the fans count with no icon, and any running countdown is
                    // stopped.
                    handler.removeMessages(1);
                    fansText.setText(String.format(Locale.US, ResourceHelper.getInstance()
                            .getString(R.string.d_fans), singerInfo.getFansNum()));
                    fansText.setCompoundDrawablesRelative(null, null, null, null);
                }
            }
        } else {
            // This branch tests the passed uid, not the mic user's uid, to choose between the
            // countdown and the fans count.
            if (uid == RoomRouter.getMyUid()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    fansText.setCompoundDrawablesRelative(levelDrawable, null, null, null);
                } else {
                    fansText.setCompoundDrawablesRelative(levelDrawable, null, null, null);
                }
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            } else {
                handler.removeMessages(1);
                fansText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.d_fans),
                        singerInfo.getFansNum()));
                fansText.setCompoundDrawablesRelative(null, null, null, null);
            }
        }

        if (singerInfo.isVip()) {
            nickView.setTextColor(getResources().getColor(R.color.red));
        } else {
            nickView.setTextColor(getResources().getColor(R.color.pure_white));
        }
        nickView.setText(singerInfo.getNick());
        nickView.setNobleLevel(singerInfo.getPropers().getIs_noble(), singerInfo.getPropers()
                .getNbType());

        ImageLoader.getInstance().showUrlWith(avatarView, singerInfo.getSmallHeadImg(),
                ImageDefaults.loginOptions);

        // The follow button appears only for another user whom the current user does not yet
        // follow.
        if (singerInfo.getUid() != RoomRouter.getMyUid()
                && !RelationManager.getInstance().isFocused(singerInfo.getUid())) {
            focusText.setVisibility(View.VISIBLE);
        } else {
            focusText.setVisibility(View.GONE);
        }
    }

    protected void showSingerProfile() {
        // Falls back to the owner when no singer is set. Nothing happens when no profile is found
        // or there is no controller.
        KRoomUserInfo singer = (singerInfo == null ? RoomRouter.getOwnerInfo() : singerInfo);
        if (null == singer) {
            return;
        }
        if (null != roomController) {
            roomController.showUserInfo(singer);
        }
    }

    public void setTotalSeconds(long totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void setTopicText(String topic) {
        if (null != topicAdmire) {
            // An empty topic becomes the default title built from the owner's nick. Example: a
            // 16-character topic is stored whole in topicText, but only its first 7 characters are
            // shown. Nothing is stored while topicAdmire is absent.
            if (TextUtils.isEmpty(topic)) {
                topic = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.my_radio_live_room),
                        RoomRouter.getOwnerInfo().getNick());
            }
            topicText = topic;
            String dotTopic = topic;
            if (dotTopic.length() > 7) {
                dotTopic = dotTopic.substring(0, 7);
            }
            topicAdmire.measureWidth(String.format(Locale.US, ResourceHelper.getInstance()
                    .getString(R.string.topic_is), dotTopic), false, heartDrawable);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        RoomEvent(message);
    }

    /**
     * 6103 carries the result of the follow request sent in onClick. Both events apply only when
     * arg2 is the uid of the singer now shown.
     */
    public void RoomEvent(EventBus.EventMessage message) {
        switch (message.type) {
            case 6103:
                if (isCurrentMic((Integer) message.arg2)) {
                    if (message.failed) {
                        CustomToast.showPlainText(getContext(),
                                ResourceHelper.getInstance().getString(R.string.fail_focus));
                    }
                    if (message.success) {
                        hideFocusWithAnimation();
                        CustomToast.showPlainText(getContext(),
                                ResourceHelper.getInstance().getString(R.string.already_focus));
                    }
                }
                break;
            case 6104:
                if (isCurrentMic((Integer) message.arg2)) {
                    focusText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Other types go to the base class. onEvent here only forwards to this method, so
                // calling super.onEvent directly avoids a loop.
                super.onEvent(message);
                break;
        }
    }

    @Override
    protected boolean isCurrentMic(int uid) {
        // With no singer yet, no event matches.
        return singerInfo != null && uid == singerInfo.getUid();
    }

    @Override
    protected void updateTime(KMicItem dataItem) {

    }

    /**
     * Refreshes the charm figure from the owner's total charm and clears the rank text; before the
     * join the room client holds no owner, and the figure waits for the next refresh.
     */
    @Override
    public void onResume() {
        if (null != admireView && null != RoomRouter.getOwnerInfo()) {
            String charm = String.valueOf(RoomRouter.getOwnerInfo().getPropers().getTotal_charm());
            admireView.measureWidth(charm, true, heartDrawable);
            admireView.measureStringWidth(null, false, heartDrawable);
        }
    }

    @Override
    public void onStop() {
        // The follow guide is shown only when a controller and its activity exist and the singer
        // is someone the user does not follow.
        if (null != roomController && singerInfo.getUid() != RoomRouter.getMyUid()
                && !RelationManager.getInstance().isFocused(singerInfo.getUid())
                && roomController.getActivity() != null) {
            // The guide is anchored top-start at 4/10 of the singer block's width, and 9/8 of its
            // height down plus the action bar padding. For example, a 200x80 block gives x 80 and
            // y 90 plus that padding.
            DialogManager.getInstance()
                    .show(roomController.getActivity(),
                            Gravity.TOP | Gravity.START,
                            singerInfoView.getWidth() / 2 - singerInfoView.getWidth() / 10,
                            singerInfoView.getHeight() + singerInfoView.getHeight() / 8 +
                                    (int) getResources().getDimension(R.dimen.action_bar_padding_top),
                            1,
                            R.string.guide_radio_focus)
                    .setWidth(ScreenUtil.dpToPx(60));
            // Message 2 in handleMessage dismisses every DialogManager dialog, so the guide stays
            // up for five seconds.
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                DialogManager.getInstance().dismissAll();
                break;
            case 1:
                // Show the remaining live time, ticking once per second
                ++elapsedSeconds;
                // More than an hour left uses the hour form. Example: total 4000 and the first
                // tick make elapsed 1, leaving 3999, which is shown with hours. At exactly 3600
                // left, the minute form is used.
                if (totalSeconds - elapsedSeconds > 3600) {
                    String[] times = TimeFormatUtil.splitDurationHms(totalSeconds - elapsedSeconds);
                    fansText.setText(times[0] + ":" + times[1] + ":" + times[2]);
                } else {
                    String[] times = TimeFormatUtil.splitDurationMs(totalSeconds - elapsedSeconds);
                    fansText.setText(times[0] + ":" + times[1]);
                }
                // Reschedules itself. The chain stops only when updateSingerInfo removes message
                // 1.
                handler.sendEmptyMessageDelayed(1, 1000);
                return true;
            default:
                return super.handleMessage(msg);
        }
        // Message 2 ends up here and is reported as handled.
        return true;
    }

    @Override
    protected void registerListeners() {
        // Subscribes to the two follow event types that RoomEvent handles itself.
        EventBus.getInstance().register(this, 6103, 6104);
        heartDrawable = R.drawable.heart_small_radio;
        heartColor = R.color.gold_yellow;
        levelDrawable = getResources().getDrawable(R.drawable.voice_lv);
        // setCompoundDrawablesRelative uses the drawable's bounds as they are, so the bounds must
        // be set here before updateSingerInfo attaches the drawable.
        levelDrawable.setBounds(0, 0, ScreenUtil.dpToPx(4.67f), ScreenUtil.dpToPx(4.67f));
    }

    @Override
    protected void bindViews() {
        singerInfoView = findViewById(R.id.kroom_singer_info);
        singerInfoView.setOnClickListener(this);
        focusText = (TextView) findViewById(R.id.kroom_singer_focus_tv);
        focusText.setOnClickListener(this);
        avatarView = (RoundImageView1) findViewById(R.id.kroom_singer_avatar_riv);
        nickView = (UserNickTextView) findViewById(R.id.kroom_singer_nick_tv);
        admireView = (KroomAdmire) findViewById(R.id.kroom_admire);
        admireView.setOnClickListener(this);
        audienceLayout.setMode(2);
        audienceLayout.setVisibility(View.VISIBLE);
        fansText = (TextView) findViewById(R.id.kroom_singer_fans_tv);
        roomIdText = (TextView) findViewById(R.id.kroom_radio_live_id_tv);
        topicAdmire = (KroomAdmire) findViewById(R.id.kroom_radio_live_short_topic_tv);
        topicAdmire.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.kroom_min_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.kroom_min_close:
                // With no controller, nothing happens. The user on mic is asked to confirm ending
                // the live show, and anyone else gets the purchase dialog.
                KRoomUserInfo micUserInfo = KRoomHandler.micUserInfo().getMicUserInfo();
                if (null == roomController) {
                    break;
                }
                if (micUserInfo != null && micUserInfo.getUid() == RoomRouter.getMyUid()) {
                    roomController.showFinishLiveConfirm();
                    break;
                }
                roomController.showPurchaseDialog(v, this);
                break;
            case R.id.pop_kroom_radio_exit_mini:
                ReportUtil.reportType("radio_update_mini", "");
                // Minimizing is skipped while the current mic item is the user's own.
                KMicItem curMic = KMicJNI.getOnMicItem();
                if (curMic != null && curMic.isMyMic()) {
                    break;
                }
                if (null != roomController) {
                    roomController.minimizeRoom();
                }
                break;
            case R.id.pop_kroom_radio_exit_exit:
                ReportUtil.reportType("radio_update_exit", "");
                if (null != roomController) {
                    roomController.notifyRoomClose();
                }
                break;
            case R.id.kroom_admire:
                // The isAdded check prevents a second copy of the charm dialog while one is
                // showing.
                if (!charmDialog.isAdded()) {
                    Bundle args = new Bundle();
                    // Radio rooms target the current mic user, or the owner if there is none, with
                    // source 5. Other rooms target the mic item's uid, or -1 when the mic list is
                    // empty or no item is set, with source 3.
                    if (room.isRadio()) {
                        KRoomUserInfo radioSinger = KRoomHandler.micUserInfo().getMicUserInfo();
                        args.putInt("extra_singer", radioSinger == null ? room.getOwner() : radioSinger.getUid());
                        args.putInt("charm_from", 5);
                        ReportUtil.reportType("radio_update_charm", "");
                    } else if (KMicJNI.getMicItemList() == null || KMicJNI.getMicItemList().size() == 0) {
                        args.putInt("extra_singer", -1);
                        args.putInt("charm_from", 3);
                    } else {
                        if (micItem != null) {
                            args.putInt("extra_singer", micItem.getUid());
                            args.putInt("charm_from", 3);
                        } else {
                            args.putInt("extra_singer", -1);
                            args.putInt("charm_from", 3);
                        }
                    }
                    args.putInt("select_tab", 0);
                    args.putInt("extra_rid", room.getRid());
                    AppCompatActivity activity = null;
                    if (roomController != null) {
                        activity = (AppCompatActivity) roomController.getActivity();
                    }
                    // Without a controller activity, the dialog is not shown.
                    if (null != activity) {
                        charmDialog.showWithArgs(activity.getSupportFragmentManager(),
                                "CharmDialogFragment", args);
                    }
                }
                break;
            case R.id.kroom_singer_info:
                showSingerProfile();
                break;
            case R.id.kroom_radio_live_short_topic_tv:
                // The popup shows the full topic kept by setTopicText, not the shortened header
                // text.
                roomController.showAnchorPopup(topicAdmire, 0, ScreenUtil.dpToPx(8), HSingApplication.getResString(R.string.topic_today), topicText);
                ReportUtil.reportType("radio_update_topic", "");
                break;
            case R.id.kroom_singer_focus_tv:
                if (null != singerInfo) {

                    ReportUtil.reportEvent(100133);
                    // The result comes back as event 6103; RoomEvent then hides the button and
                    // shows a toast.
                    RelationManager.getInstance().focusUser(singerInfo.getUid(),
                            6103);
                }
                break;
            case R.id.num_tv:
                roomController.refreshOrderSongData();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void release() {
        super.release();
    }

    public void setShowGiftMargin(float topMargin) {
        ((RelativeLayout.LayoutParams) findViewById(R.id.kroom_showGift).getLayoutParams()).topMargin = ScreenUtil.dpToPx(topMargin);
        findViewById(R.id.kroom_showGift).requestLayout();
    }

    @Override
    public void bindRoom(KRoom room, KRoomInfo roomInfo) {
        this.room = room;
        this.roomInfo = roomInfo;
        if (null != roomIdText) {
            roomIdText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.room_number_d), room.getRid()));
        }
        // The empty topic resets the header to the owner-based default. Singer info then runs with
        // hasNext false, which looks up uid 0.
        setTopicText("");
        updateSingerInfo(false, 0);
    }

    @Override
    public void updateRank(int total, long curCharm, boolean hide) {
        if (null == admireView) {
            return;
        }
        // A total of 0 means no rank, and anything above 1000 is capped: 2500 shows the rank text
        // for 1000 with a trailing plus. With hide set, the charm figure is left as it was.
        if (0 == total) {
            admireView.measureStringWidth(ResourceHelper.getInstance().getString(R.string.no_rank), false, heartDrawable);
        } else {
            if (total > 1000) {
                admireView.measureStringWidth(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.charm_rank), 1000) + "+", false, heartDrawable);
            } else {
                admireView.measureStringWidth(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.charm_rank), total), false, heartDrawable);
            }
        }
        if (!hide) {
            admireView.measureWidth(String.valueOf(curCharm), true, heartDrawable);
        }
    }

    @Override
    public void onNoticeChanged(String nick, String txt) {
        if (null != admireView) {
            // Example: nick Ann and text hi give Ann + hi, and 3 and 8 are passed as the colour
            // range bounds together with the heart colour.
            String notice = nick + " + " + txt;
            admireView.measureWidth(ColorUtil.createColoredText(nick.length(), notice.length(), notice,
                    HSingApplication.getResColor(heartColor)), true
                    , heartDrawable);
        }
    }

    public void refresh() {
        // Runs the same refresh as onResume: the charm figure is taken from the owner and the rank
        // text is cleared.
        onResume();
    }

    /** The gifts that taking the screen now needs go to the screen bar. */
    @Override
    public void setControlNeed(int controlNeed) {
        ((ControlScreenView) findViewById(R.id.control_screen_view)).setControlNeed(controlNeed);
    }
}
