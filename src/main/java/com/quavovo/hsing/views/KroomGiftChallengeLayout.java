/*
 * Shows the gift-challenge overlays. A start card appears only for the local user's own mic. A
 * result card shows the success layout for side 1 and the fail layout for any other side, and a CP
 * card shows the first user of a list. showChallengeResult and showChallengeStart fill a card from
 * room user info or an async lookup, show it with playPopAnimation, and post a delayed hide on the
 * main handler. The CP icon and the fail card's second icon carry a KRoomUserInfo tag, which
 * onClick opens as a profile. initViews runs from onFinishInflate, so the public methods must not
 * be called before inflation.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.List;
import java.util.Locale;

public class KroomGiftChallengeLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Start card, shown only by showChallengeStart and hidden again after 2500 ms.
     */
    private RelativeLayout challengePointOut;
    private RoundImageView1 giftIcon;
    private HSingTextXView timeLimitText, scoreLimitText;

    /**
     * Result card for side 1: slot 1 holds the uid's user and slot 2 the first list entry.
     */
    private ConstraintLayout successLayout;
    private RoundImageView1 successIcon1, successIcon2;
    private HSingTextXView successName1, successName2;
    private HSingTextXView cpText;
    /**
     * Result card for any side other than 1. Its second icon is clickable through its tag.
     */
    private ConstraintLayout failLayout;
    private RoundImageView1 failIcon3, failIcon4;
    private HSingTextXView failName3, failName4;
    private HSingTextXView killerText;
    /**
     * Card holding the first user of the list given to showCpCard.
     */
    private ConstraintLayout cpLayout;
    private RoundImageView1 cpIcon;

    public KroomGiftChallengeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from onFinishInflate. The result cards' children are looked up inside their own card
     * layouts.
     */
    private void initViews() {
        challengePointOut = findViewById(R.id.challenge_point_out);
        giftIcon = (RoundImageView1) findViewById(R.id.gift_challenge_icon);
        timeLimitText = (HSingTextXView) findViewById(R.id.gift_challenge_time_limite);
        scoreLimitText = (HSingTextXView) findViewById(R.id.gift_challenge_score_limite);
        TextView titleText = (TextView) findViewById(R.id.gift_challenge_title);
        titleText.setText(HSingApplication.getResString(R.string.start_gift_challenge));

        successLayout = findViewById(R.id.challenge_result_succ);
        successIcon1 = successLayout.findViewById(R.id.challenge_result_ic1);
        successIcon2 = successLayout.findViewById(R.id.challenge_result_ic2);
        successName1 = successLayout.findViewById(R.id.challenge_result_name1);
        successName2 = successLayout.findViewById(R.id.challenge_result_name2);

        cpText = successLayout.findViewById(R.id.challenge_cp_tv);

        failLayout = findViewById(R.id.challenge_result_fail);
        failIcon3 = failLayout.findViewById(R.id.challenge_result_ic3);
        failIcon4 = failLayout.findViewById(R.id.challenge_result_ic4);
        failName3 = failLayout.findViewById(R.id.challenge_result_name3);
        failName4 = failLayout.findViewById(R.id.challenge_result_name4);
        killerText = failLayout.findViewById(R.id.challenge_killer);

        cpLayout = findViewById(R.id.challenge_cp_cl);
        cpIcon = cpLayout.findViewById(R.id.challenge_cp);
        cpIcon.setBorder(1, HSingApplication.getResColor(R.color.pure_white));
        // onClick opens the profile stored in this icon's tag; when the tag is null the click does
        // nothing beyond tracking.
        cpIcon.setOnClickListener(this);

        cpText.setText(HSingApplication.getResString(R.string.challenge_cp));

        successIcon1.setBorder(0.67f, Color.parseColor("#CA98FF"));
        successIcon2.setBorder(0.67f, Color.parseColor("#CA98FF"));
        failIcon3.setBorder(0.67f, Color.parseColor("#C5CEEF"));
        failIcon4.setBorder(0.67f, Color.parseColor("#C5CEEF"));

        // Only this icon and cpIcon get this listener, and onClick checks exactly their two ids.
        failIcon4.setOnClickListener(this);
    }

    /**
     * A 200 ms linear fade from 0 to 1 together with a scale from 0.8 to 1.05 about the view's
     * centre. When it ends, a 100 ms scale from 1.05 back to 1 settles the view, about 300 ms in
     * all.
     */
    private void playPopAnimation(final View view) {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new LinearInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        set.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.05f, 0.8f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(scaleAnimation);
        set.setDuration(200);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.05f, 1, 1.05f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation2.setDuration(100);
                // Starting the settle animation replaces the finished set on the view.
                view.startAnimation(scaleAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(set);
    }

    public void hideCpCard() {
        // Clearing the tag makes later clicks on the CP icon open nothing.
        cpLayout.setVisibility(View.GONE);
        cpIcon.setImageBitmap(null);
        cpIcon.setTag(null);
    }

    public void showCpCard(List<KRoomUserInfo> kungfuList) {
        // A null or empty list leaves the card exactly as it was. Otherwise only the first entry
        // is shown and stored as the tag.
        if (kungfuList == null || kungfuList.isEmpty()) return;
        cpLayout.setVisibility(View.VISIBLE);
        cpIcon.setTag(kungfuList.get(0));
        ImageLoader.getInstance().showUrlWith(cpIcon, kungfuList.get(0).getSmallHeadImg(), ImageDefaults.loginOptions);
    }

    /** Shows a user looked up by uid in the first slot of the side's card. */
    private void showFirstUser(int side, UserInfo userInfo) {
        // Side 1 writes the success card's first slot; every other side writes the fail card's
        // first slot.
        if (side == 1) {
            ImageLoader.getInstance().showUrlWith(successIcon1, userInfo.getMiddleHeadImg(), ImageDefaults.loginOptions);
            successName1.setText(userInfo.nick);
        } else {
            ImageLoader.getInstance().showUrlWith(failIcon3, userInfo.getMiddleHeadImg(), ImageDefaults.loginOptions);
            failName3.setText(userInfo.nick);
        }
    }

    /**
     * Fills the first slot from the uid and the second slot from the list's first entry. It then
     * shows the card for this side, schedules its hide after 3000 ms and plays the pop animation.
     */
    public void showChallengeResult(int side, int uid, List<KRoomUserInfo> kungfuList) {
        KRoomUserInfo info = RoomRouter.getUserInfo(uid);
        if (info == null) {
            // The value returned right away is used if present. Otherwise the first slot is
            // cleared and filled when the lookup result arrives.
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfoAsync(uid, new UserInfoManager.UserInfoCallback2() {
                @Override
                public void onGetUserInfoCallback(boolean isSuccess, UserInfo info, Object obj) {
                    // A failed or empty lookup leaves the slot as the synchronous path set it.
                    if (!isSuccess || info == null) return;
                    showFirstUser(side, info);
                }
            }, null);
            if (userInfo != null) {
                showFirstUser(side, userInfo);
            } else if (side == 1) {
                successIcon1.setImageBitmap(null);
                successName1.setText("");
            } else {
                failIcon3.setImageBitmap(null);
                failName3.setText("");
            }
        } else {
            if (side == 1) {
                ImageLoader.getInstance().showUrlWith(successIcon1, info.getMiddleHeadImg(), ImageDefaults.loginOptions);
                successName1.setText(info.getName());
            } else {
                ImageLoader.getInstance().showUrlWith(failIcon3, info.getMiddleHeadImg(), ImageDefaults.loginOptions);
                failName3.setText(info.getName());
            }
        }
        if (side == 1) {
            successLayout.setVisibility(View.VISIBLE);
            // With no list entry, the second success slot is blanked instead of keeping a previous
            // user.
            if (kungfuList == null || kungfuList.isEmpty()) {
                successIcon2.setImageBitmap(null);
                successName2.setText("");
            } else {
                ImageLoader.getInstance().showUrlWith(successIcon2, kungfuList.get(0).getMiddleHeadImg(), ImageDefaults.loginOptions);
                successName2.setText(kungfuList.get(0).getName());
            }
            // The hide runs 3000 ms later on the main handler, whatever else happens to the card
            // in between.
            ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    successLayout.setVisibility(View.GONE);
                }
            }, 3000);
            playPopAnimation(successLayout);
        } else {
            failLayout.setVisibility(View.VISIBLE);
            if (kungfuList == null || kungfuList.isEmpty()) {
                failIcon4.setImageBitmap(null);
                // A null tag makes a click on this icon do nothing; "-" and the no-killer text
                // mark the empty slot.
                failIcon4.setTag(null);
                failName4.setText("-");
                killerText.setText(HSingApplication.getResString(R.string.challenge_none));
                killerText.setTextColor(Color.parseColor("#2B325E"));
            } else {
                ImageLoader.getInstance().showUrlWith(failIcon4, kungfuList.get(0).getMiddleHeadImg(), ImageDefaults.loginOptions);
                // onClick later reads this tag to open the user's profile.
                failIcon4.setTag(kungfuList.get(0));
                failName4.setText(kungfuList.get(0).getName());
                killerText.setText(HSingApplication.getResString(R.string.challenge_killer));
                killerText.setTextColor(Color.parseColor("#2B325E"));
            }
            ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    failLayout.setVisibility(View.GONE);
                }
            }, 3000);
            playPopAnimation(failLayout);
        }
    }

    public void showChallengeStart(int time, int score) {
        // Nothing happens when no mic item is on mic, or when that item is not the local user's.
        if (KMicJNI.getOnMicItem() == null) return;
        if (KMicJNI.getOnMicItem().isMyMic()) {
            challengePointOut.setVisibility(View.VISIBLE);
            ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    challengePointOut.setVisibility(View.GONE);
                }
            }, 2500);
            // For the app name "hsing" the time argument is shown as is; any other app shows the
            // first two parts of splitDurationMs(time) joined with a colon.
            if (UrlConfig.appName.equals("hsing")) {
                timeLimitText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.time_limite_s), time + ""));
            } else {
                String[] ems = TimeFormatUtil.splitDurationMs(time);
                timeLimitText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.time_limite_s), ems[0] + ":" + ems[1]));
            }
            scoreLimitText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.score_limite_d), score));
            // The start card shows the local user's own head image in the gift icon slot.
            KRoomUserInfo user = RoomRouter.getUserInfo(HSingApplication.getInstance().getMyUid());
            ImageLoader.getInstance().showUrlWith(giftIcon, user.getMiddleHeadImg(), ImageDefaults.loginOptions);
            playPopAnimation(challengePointOut);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the CP icon and the fail card's second icon are handled; a null tag means the slot
        // is empty, so the click is only tracked.
        if (v.getId() == R.id.challenge_cp || v.getId() == R.id.challenge_result_ic4) {
            Object obj = v.getTag();
            if (obj == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            KRoomUserInfo userInfo = (KRoomUserInfo) obj;
            KRoomDialogManager.getInstance().openUserProfile(userInfo);
        }
        // Tracking runs once for every click path except the early return, which tracks on its
        // own.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
