/*
 * Shows a gift challenge panel for the user on one mic: their avatar, a follow button, a ticket
 * count and progress bar toward a target, the top contributor's avatar, two challenge gifts with
 * prices, and a countdown. onFinishInflate binds the child views, bindMicItem stores the mic item
 * and hides the panel, and startChallenge fills and reveals it with a fade and slide.
 * updateProgress and updateTime then refresh it. The constructor registers for EventBus events
 * 6103 and 6104, so unregister must be called to drop that registration. Clicks post event 150
 * with a gift, open a user profile, or send a follow request.
 */
package com.quavovo.hsing.views;

import JNI.pack.RoomRouter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class KroomGiftChallengeSupplyLayout extends RelativeLayout implements EventBus.EventListener, View.OnClickListener {
    /**
     * Read only by resetPending, where the value 0 allows the reset.
     */
    private int phase;
    /**
     * Set by resetPending and cleared by startChallenge.
     */
    private boolean  ended;
    /**
     * Challenge length passed to startChallenge; updateTime subtracts elapsed time from it but
     * never changes it.
     */
    private  int  remainingSeconds;
    /**
     * Zero makes updateProgress return early, which also keeps its progress division from dividing
     * by zero.
     */
    private  int  ticketTarget;
    private KMicItem micItem;
    private ConstraintLayout panel;
    private  ProgressBar progressBar;
    private RoundImageView1 icon;
    private ImageView focusView;
    private HSingTextXView ticketsText;
    private ImageView cpImage;
    private HSingTextXView coin1Text;
    private HSingTextXView coin2Text;
    private ImageView gift1Image;
    private ImageView gift2Image;
    private ImageView bubble1Image;
    private ImageView bubble2Image;
    private ImageView cpBgImage;
    private  HSingTextXView timeText;
    public KroomGiftChallengeSupplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays registered for the follow-result events until unregister is called.
        EventBus.getInstance().register(this,6104,6103);
    }

    private void validateItem(KMicItem item) {

        if (item == null ) return;
        item.getTimeLong();
    }

    private void hidePanels() {
        panel.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
    }

    /**
     * Hides the panel and the countdown; they stay hidden until startChallenge shows them again.
     */
    public void resetViews() {
        panel.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
    }




    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Each case acts only on a successful result whose arg2 matches the uid of the user tagged
        // on focusView: 6103 hides the follow button and 6104 shows it. The tag is first set by
        // startChallenge, so events that arrive before any challenge are ignored.
        switch (message.type) {
            case 6103:
                if (!message.success) {
                    return;
                }
                if (focusView.getTag() != null) {
                    KRoomUserInfo userInfo = (KRoomUserInfo) focusView.getTag();
                    if (userInfo.getUid() == (int) message.arg2) {
                        focusView.setVisibility(GONE);
                    }
                }
                return;
            case 6104:
                if (!message.success) {
                    return;
                }
                if (focusView.getTag() != null) {
                    KRoomUserInfo userInfo = (KRoomUserInfo) focusView.getTag();
                    if (userInfo.getUid() == (int) message.arg2) {
                        focusView.setVisibility(VISIBLE);
                    }
                }
                return;

        }
    }

    /**
     * Runs from onFinishInflate; every view field used by the other methods is assigned here, so
     * those methods depend on inflation having finished.
     */
    public void bindViews() {
        panel = findViewById(R.id.challenge_panel);
        progressBar=findViewById(R.id.challenge_pb);
        icon = findViewById(R.id.challenge_icon);
        focusView = findViewById(R.id.challenge_focus);
        ticketsText = findViewById(R.id.challenge_tickets);
        cpImage = findViewById(R.id.challenge_cp);
        coin1Text = findViewById(R.id.challenge_coin1);
        coin2Text = findViewById(R.id.challenge_coin2);
        gift1Image = findViewById(R.id.challenge_gift1);
        gift2Image = findViewById(R.id.challenge_gift2);
        bubble1Image = findViewById(R.id.challenge_bubble1);
        bubble2Image = findViewById(R.id.challenge_bubble2);
        timeText=findViewById(R.id.challenge_time);
        cpBgImage=findViewById(R.id.challenge_cp_bg);
        // One listener serves all five clickable views; onClick tells them apart by view id.
        focusView.setOnClickListener(this);
        bubble1Image.setOnClickListener(this);
        bubble2Image.setOnClickListener(this);
        cpBgImage.setOnClickListener(this);
        icon.setOnClickListener(this);
        icon.setBorder(1,HSingApplication.getColorById(R.color.pure_white));
    }

    public void unregister() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * startChallenge and updateProgress both read the stored item, so it must be bound before a
     * challenge starts.
     */
    public void bindMicItem(KMicItem item, Song song) {
        micItem = item;
        resetViews();
        validateItem(item);
    }
    /**
     * The argument is divided by 1000 before it is subtracted. For example, remainingSeconds 60
     * and delaySeconds 15000 give 45. Nothing changes when the countdown is hidden or the result
     * would be negative, so at 61000 the last text stays.
     */
    public void updateTime(int delaySeconds) {
        if (timeText.getVisibility() == VISIBLE && remainingSeconds - delaySeconds / 1000 >= 0) {
            String[] detailTime = TimeFormatUtil.splitDurationMs(remainingSeconds - delaySeconds / 1000);
            String title = HSingApplication.getStringById(R.string.gift_challenge_time_s);
            timeText.setText(String.format(Locale.US, title, detailTime[0] + ":" + detailTime[1]));
        }
    }
    /**
     * Acts only while phase is 0 and an item is bound.
     */
    public void resetPending() {
        if (phase == 0 && micItem != null) {
            ended = true;
            resetViews();
        }
    }

    public void onCountChanged(int count) {
        if (count > 0 && !ended) {
            hidePanels();
        } else {
            hidePanels();
        }
    }

    /**
     * Needs bindMicItem to have run first, because micItem supplies the uid and the own-mic check
     * used below.
     */
    public void startChallenge(int time, int targetCount) {
        ended = false;
        remainingSeconds = time;
        ticketTarget = targetCount;
        timeText.setVisibility(VISIBLE);
        panel.setVisibility(VISIBLE);
        KRoomUserInfo info = RoomRouter.getUserInfo(micItem.getUid());
        ImageLoader.getInstance().showUrlWith(icon,
                info.getMiddleHeadImg(), ImageDefaults.loginOptions);
        focusView.setTag(info);
        // The follow button appears only on another user's mic that the current user does not
        // already follow.
        if (!micItem.isMyMic() && !RelationManager.getInstance().isFocused(micItem.getUid())) {
            focusView.setVisibility(VISIBLE);
        } else {
            focusView.setVisibility(GONE);
        }
        // Clears the previous top contributor and the cpBgImage tag, so a click on that spot
        // before the first progress update opens nothing.
        cpImage.setImageBitmap(null);
        ticketsText.setText("0/" + ticketTarget);
        // Each gift block is skipped when the handler returns null for it, which leaves that
        // gift's earlier image and price in place.
        if (KRoomHandler.getInstance().getFirstChallengeGift() != null) {
            ImageLoader.getInstance().showUrlWith(gift1Image,
                    KRoomHandler.getInstance().getFirstChallengeGift().mImage, ImageDefaults.giftPlaceholderOptions);
            coin1Text.setText("" + KRoomHandler.getInstance().getFirstChallengeGift().mPrice);
        }
        if (KRoomHandler.getInstance().getSecondChallengeGift() != null) {
            ImageLoader.getInstance().showUrlWith(gift2Image,
                    KRoomHandler.getInstance().getSecondChallengeGift().mImage, ImageDefaults.giftPlaceholderOptions);
            coin2Text.setText("" + KRoomHandler.getInstance().getSecondChallengeGift().mPrice);
        }
        String[] strings = TimeFormatUtil.splitDurationMs(remainingSeconds);
        String title = HSingApplication.getStringById(R.string.gift_challenge_time_s);
        timeText.setText(String.format(Locale.US, title, strings[0] + ":" + strings[1]));
        icon.setTag(info);
        cpBgImage.setTag(null);
        // The bar starts at 10 rather than 0; updateProgress maps the count onto 10 plus a
        // 90-point share, so both use the same base.
        progressBar.setProgress(10);
        // The panel fades from transparent to opaque while sliding up from 100 pixels below,
        // linearly over 300 ms.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        animationSet.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 100, 0);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        panel.startAnimation(animationSet);
    }

    public void updateProgress(ArrayList<KRoomUserInfo> topList, int uid, int count) {
        // Ignores updates for another uid, for an unbound item, or when no target has been set.
        if (micItem == null || uid != micItem.getUid() || ticketTarget == 0) {
            return;
        }
        ticketsText.setText(count + "/" + ticketTarget);
        if (topList != null && topList.size() > 0) {
            ImageLoader.getInstance().showUrlWith(cpImage,
                    topList.get(0).getSmallHeadImg(), ImageDefaults.loginOptions);
            cpBgImage.setTag(topList.get(0));
        }
        // The multiply runs before the integer divide, so small counts still move the bar: count 3
        // and target 10 give 10 + 270 / 10 = 37.
        progressBar.setProgress(10 + 90 * count / ticketTarget);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Object tag;
        switch (v.getId()) {
            // Both bubbles post event 150 with their gift as the payload, even when that gift is
            // null.
            case R.id.challenge_bubble1:
                EventBus.EventMessage message = new EventBus.EventMessage(150);
                message.payload = KRoomHandler.getInstance().getFirstChallengeGift();
                EventBus.getInstance().post(message);
                break;
            case R.id.challenge_bubble2:
                message = new EventBus.EventMessage(150);
                message.payload = KRoomHandler.getInstance().getSecondChallengeGift();
                EventBus.getInstance().post(message);
                break;
            // The icon's tag comes from startChallenge and the cpBgImage tag from updateProgress;
            // either one opens that user's profile.
            case R.id.challenge_cp_bg:
            case R.id.challenge_icon:
                if (v.getTag() != null) {
                    tag = v.getTag();
                    KRoomDialogManager.getInstance().openUserProfile((KRoomUserInfo) tag);
                }
                break;
            case R.id.challenge_focus:
                tag = v.getTag();
                if (tag != null) {
                    // The follow request carries 6103, the same event type that onEvent handles
                    // when the result arrives.
                    RelationManager.getInstance().focusUser(((KRoomUserInfo) tag).getUid(), 6103);
                }
                break;
            default:
                break;
        }
        // Runs after every click, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }
}
