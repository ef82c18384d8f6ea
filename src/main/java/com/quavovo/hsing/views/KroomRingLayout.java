/*
 * Draws a stage-3 room panel with one ringer seat and three challenger seats, plus a start/join
 * button, a join toggle and a step caption. Callers push state in through setStage, setHost,
 * setChallengers and setRingState, which fill avatars, names and Lottie highlights and record
 * host, ringCount and ringMode. Clicks route back through onClick, which reads those stored fields
 * to pick a native call or a dialog. onFinishInflate must bind every child view before any setter
 * runs, since the setters dereference the bound views unconditionally. The attach and detach hooks
 * pause and resume the Lottie loops.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.ShapeBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class KroomRingLayout extends RelativeLayout implements View.OnClickListener {
    private Animation rotateAnimation;
    private RoundImageView1 ringerImage;
    private LottieAnimationView ringerAnimation;
    private TextView ringerName;
    private ImageView iconView;
    private ImageView iconTag;
    /**
     * Each challenger array is parallel: slot i holds the views of challenger i+1, which is seat
     * index i+1 in setChallengers and isTapAllowed.
     */
    private RoundImageView1[] challengerImages = new RoundImageView1[3];
    private LottieAnimationView challengerAnimation;
    private TextView[] challengerNames = new TextView[3];
    private LinearLayout[] challengerLayouts = new LinearLayout[3];
    private ImageView[] challengerKoIcons = new ImageView[3];
    private ImageView[] challengerSingIcons = new ImageView[3];
    private TextView stepText;
    /**
     * The id tables are read in order by onFinishInflate to fill the view arrays above, so each
     * table must keep the same three-entry order.
     */
    private int[] challengerIcIds = new int[]{R.id.challenger_ic1, R.id.challenger_ic2, R.id.challenger_ic3};
    private int[] challengerTvIds = new int[]{R.id.challenger_tv1, R.id.challenger_tv2, R.id.challenger_tv3};
    private int[] challengerLlIds = new int[]{R.id.challenger_ll1, R.id.challenger_ll2, R.id.challenger_ll3};
    private int[] challengerKoIds = new int[]{R.id.challenger_ko1, R.id.challenger_ko2, R.id.challenger_ko3};
    private int[] challengerSingIds = new int[]{R.id.challenger_sing_1, R.id.challenger_sing_2, R.id.challenger_sing_3};
    private DrawableCenterTextView startButton;
    private ImageView showJoinButton;
    private ArrayList<KRoomUserInfo> userInfos;
    private ArrayList<Integer> seatUids;
    /**
     * Stored by setStage, but no method in this class reads it back.
     */
    private int stage;
    private boolean joined = false;
    /**
     * -1 means no host has been set; reset restores it, and setHost compares against the old value
     * before overwriting it.
     */
    private int host = -1;
    /**
     * Written only by setRingState and read by isTapAllowed and onAttachedToWindow to decide which
     * seat is active and which animation to resume.
     */
    private int ringCount;
    private int ringMode;

    /**
     * Both flags are set on detach and cleared on attach, whether or not the animation was
     * actually playing.
     */
    private boolean ringerPaused;
    private boolean challengerPaused;

    public KroomRingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A linear scan that returns the first entry with a matching uid. It returns null when the
     * list is null or holds no match, which sends callers to the RoomRouter fallback.
     */
    private KRoomUserInfo findUser(int uid) {
        if (userInfos == null) {
            return null;
        }
        for (KRoomUserInfo userInfo : userInfos) {
            if (userInfo.getUid() == uid) {
                return userInfo;
            }
        }
        return null;
    }

    /**
     * This maps a tapped seat index to whether it is the currently active seat. For example,
     * ringMode 4 with ringCount 2 makes only index 2 (challenger_ic2) return true, and any mode
     * other than 1 or 4 returns false for every seat.
     */
    private boolean isTapAllowed(int index) {
        if (ringMode == 1) {
            return index == 0; // 擂主演唱中
        }
        else if (ringMode == 4) {
            return index == ringCount; // 第 ringCount 位挑战者演唱中
        }
        else {
            return false;
        }
    }

    /**
     * The seat's KRoomUserInfo tag is set by setChallengers, so an empty seat (null tag) ignores
     * the tap. The host always gets the seat menu, with its first flag taken from the PK status.
     * Other users tapping their own seat get the menu with its third flag set, unless the PK
     * status is 1. Every other case opens the user card.
     */
    private void onUserTapped(final View v, boolean isChallenger) {
        KRoomUserInfo tag = (KRoomUserInfo) v.getTag();
        if (tag != null) {
            // 主持人点的
            if (RoomRouter.getMyUid() == host) {
                KRoomDialogManager.getInstance().showSeatActionMenu(KMicJNI.getPKStatus() == 1, isChallenger, false, tag.getUid());
            } else {
                // 点的是自己
                if(tag.getUid() == RoomRouter.getMyUid() && KMicJNI.getPKStatus() != 1)
                    KRoomDialogManager.getInstance().showSeatActionMenu(false, false, true, tag.getUid());
                else {
                    KRoomDialogManager.getInstance().showUserCard(tag);
                }
            }
        }
    }

    /**
     * Only stage 3 shows the panel. Any other value hides and clears the ringer and all challenger
     * decorations but leaves challenger tags and names as they are.
     */
    public void setStage(int stage) {
        setVisibility(stage == 3 ? VISIBLE : GONE);
        this.stage = stage;
        if (stage == 3) {
            showJoinButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            ringerImage.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            iconTag.setVisibility(View.VISIBLE);
            for (int i = 0; i < challengerIcIds.length; i++) {
                challengerLayouts[i].setVisibility(View.VISIBLE);
            }
            // This re-applies the current host so the join button and start label match who is
            // hosting. Because uid equals host here, the else-if branch in setHost cannot fire.
            setHost(host);
            stepText.setVisibility(View.VISIBLE);
            // The caption is seeded from the first entry of the ring_step array with the numbers 1
            // and 5, using Locale.US so digits stay ASCII.
            setRingStep(String.format(Locale.US, HSingApplication.getResString(R.string.ring_step_s_d_d), ResourceHelper.getInstance().getStringArray(R.array.ring_step)[0], 1, 5));
        } else {
            showJoinButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            ringerImage.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            iconTag.setVisibility(View.GONE);
            challengerAnimation.setVisibility(GONE);
            ringerAnimation.setVisibility(GONE);
            for (int i = 0; i < challengerIcIds.length; i++) {
                challengerLayouts[i].setVisibility(View.GONE);
                challengerKoIcons[i].setVisibility(GONE);
                challengerSingIcons[i].setVisibility(GONE);
            }

            ringerImage.setImageDrawable(null);
            ringerName.setText("");
            stepText.setVisibility(GONE);

        }
    }

    public void showControls() {
        showJoinButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.VISIBLE);
    }

    public void hideStartButton() {
        startButton.setVisibility(GONE);
    }

    /**
     * This returns the on-screen centre of the seat whose tag matches uid. For example, an 80x80
     * avatar at (100,200) yields (140,240). It returns null when neither the ringer nor any
     * challenger carries that uid.
     */
    public int[] getUserLocation(final int uid) {
        int[] loc = new int[2];
        KRoomUserInfo rtag = (KRoomUserInfo) ringerImage.getTag();
        if (rtag != null && rtag.getUid() == uid) {
            ringerImage.getLocationOnScreen(loc);
            loc[0] += ringerImage.getWidth() / 2;
            loc[1] += ringerImage.getHeight() / 2;
        } else {
            for (int i = 0; i < challengerIcIds.length; i++) {
                // The view is looked up again by id before its tag is read, so the array slot is
                // refreshed as a side effect.
                challengerImages[i] = findViewById(challengerIcIds[i]);
                KRoomUserInfo ctag = (KRoomUserInfo) challengerImages[i].getTag();
                if (ctag != null && ctag.getUid() == uid) {
                    challengerImages[i].getLocationOnScreen(loc);
                    loc[0] += challengerImages[i].getWidth() / 2;
                    loc[1] += challengerImages[i].getHeight() / 2;
                    return loc;
                }
            }

            return null;
        }
        return loc;
    }

    public int getHost() {
        return host;
    }

    /**
     * Only the fields are cleared; button labels and visibility keep their last state until
     * setHost or setJoined runs again.
     */
    public void reset() {
        host = -1;
        joined = false;
    }

    /**
     * A host keeps joined true, as set in setHost; everyone else is flipped back to not joined,
     * and the start button is relabelled.
     */
    public void resetJoinedIfNotHost() {
        if (host == HSingApplication.getInstance().getUid()) {
            return;
        }
        setJoined(false);
    }

    /**
     * Index 0 of uids is the ringer and indices 1 to 3 are challengers, so the list may hold at
     * most four entries. A null list clears all four seats and stops both animations. A shorter
     * list leaves the later seats untouched. The supplied userInfoList is consulted first, then
     * RoomRouter.getUserInfo.
     */
    public void setChallengers(ArrayList<Integer> uids, ArrayList<KRoomUserInfo> userInfoList) {
        seatUids = uids;
        userInfos = userInfoList;
        if (uids == null) {
            for (int idx = 0; idx < 4; idx++) {
                if (idx == 0) { // 擂主
                    ringerImage.setTag(null);
                    ringerImage.setImageDrawable(null);
                    ringerName.setText("");
                    ringerAnimation.pauseAnimation();
                    ringerAnimation.setVisibility(View.GONE);
                } else { // 挑战者
                    challengerImages[idx - 1].setTag(null);
                    challengerImages[idx - 1].setImageDrawable(null);
                    // An empty challenger seat shows the numbered placeholder label, for example
                    // "challenger 2" style text for idx 2.
                    challengerNames[idx - 1].setText(String.format(HSingApplication.getResString(R.string.challager), idx));
                    challengerAnimation.pauseAnimation();
                    challengerAnimation.setVisibility(View.GONE);
                    challengerKoIcons[idx - 1].setVisibility(View.GONE);
                    challengerSingIcons[idx - 1].setVisibility(View.GONE);
                }
            }
        } else {
            for (int idx = 0; idx < uids.size(); idx++) {
                int uid = uids.get(idx);
                if (idx == 0) { // 擂主
                    // A uid of 0 or below marks an empty seat and gets the same clearing as an
                    // unresolved user.
                    if (uid > 0) {
                        KRoomUserInfo user = findUser(uid);
                        if (user == null) {
                            user = RoomRouter.getUserInfo(uid);
                        }
                        if (user != null) {
                            ImageLoader.getInstance().showUrlWith(ringerImage, user.getMiddleHeadImg(), ImageDefaults.loginOptions);
                            ringerName.setText(user.getName());
                            ringerImage.setTag(user);
                        } else {
                            ringerImage.setImageDrawable(null);
                            ringerName.setText("");
                            ringerImage.setTag(null);
                        }
                    } else {
                        ringerImage.setImageDrawable(null);
                        ringerName.setText("");
                        ringerImage.setTag(null);
                    }
                } else { // 挑战者
                    if (uid > 0) {
                        KRoomUserInfo user = findUser(uid);
                        if (user == null) {
                            user = RoomRouter.getUserInfo(uid);
                        }
                        if (user != null) {
                            // The tag is what onUserTapped and getUserLocation read, so it must be
                            // cleared whenever the avatar is cleared.
                            challengerImages[idx - 1].setTag(user);
                            ImageLoader.getInstance().showUrlWith(challengerImages[idx - 1], user.getMiddleHeadImg(), ImageDefaults.loginOptions);
                            challengerNames[idx - 1].setText(user.getName());
                        } else {
                            challengerImages[idx - 1].setTag(null);
                            challengerImages[idx - 1].setImageDrawable(null);
                            challengerNames[idx - 1].setText(String.format(HSingApplication.getResString(R.string.challager), idx));
                        }
                    } else {
                        challengerImages[idx - 1].setTag(null);
                        challengerImages[idx - 1].setImageDrawable(null);
                        challengerNames[idx - 1].setText(String.format(HSingApplication.getResString(R.string.challager), idx));
                    }
                }
            }
        }
    }

    /**
     * Mode 1 highlights the ringer. Any other mode moves the shared challenger animation over
     * layout ringCount-1 and shows that seat's sing icon, so ringCount must then be 1 to 3.
     */
    public void setRingState(int ringCount, int ringMode) {
        if (ringMode == 1) {
            ringerAnimation.setVisibility(View.VISIBLE);
            ringerAnimation.playAnimation();

            challengerAnimation.setVisibility(View.GONE);
            challengerAnimation.pauseAnimation();

            for (int i = 0; i < 3; i++) {
                challengerSingIcons[i].setVisibility(View.GONE);
            }
        } else {
            ringerAnimation.setVisibility(View.GONE);
            ringerAnimation.pauseAnimation();

            RelativeLayout.LayoutParams params = (LayoutParams) challengerAnimation.getLayoutParams();
            // Anchoring by ALIGN_START and ALIGN_TOP makes the single Lottie view overlay
            // whichever challenger is active, instead of keeping one animation per seat.
            params.addRule(RelativeLayout.ALIGN_START, challengerLlIds[ringCount - 1]);
            params.addRule(RelativeLayout.ALIGN_TOP, challengerLlIds[ringCount - 1]);
            challengerAnimation.setLayoutParams(params);

            challengerAnimation.setVisibility(View.VISIBLE);
            challengerAnimation.playAnimation();

            challengerSingIcons[ringCount - 1].setVisibility(View.VISIBLE);
        }

        this.ringCount = ringCount;
        this.ringMode = ringMode;

        // Challengers before the active one get a KO icon. For example, ringCount 3 shows KO on
        // seats 1 and 2 and hides it on seat 3, while ringCount 0 or 1 hides all three.
        for (int i = 0; i < 3; i++) {
            if (i < ringCount - 1) {
                challengerKoIcons[i].setVisibility(View.VISIBLE);
            } else {
                challengerKoIcons[i].setVisibility(View.GONE);
            }
        }
    }

    public void hideControls() {
        showJoinButton.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
    }

    public void showStartButton() {
        startButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The paused flags are set only by onDetachedFromWindow. An animation gets playAnimation()
        // again only if it is still visible and matches the current mode (1 for the ringer, 4 for
        // challengers). After a mode change while detached, the other animation stays untouched.
        if (ringerAnimation != null && ringerAnimation.getVisibility() == VISIBLE && ringerPaused && ringMode == 1) {
            ringerPaused = false;
            ringerAnimation.playAnimation();
        }
        if (challengerAnimation != null && challengerAnimation.getVisibility() == VISIBLE && challengerPaused && ringMode == 4) {
            challengerPaused = false;
            challengerAnimation.playAnimation();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every branch breaks to reach the analytics call below, including the early break when
        // there are too few seats.
        switch (v.getId()) {
            case R.id.ring_show_join:
                KRoomDialogManager.getInstance().setSeatMode(host == HSingApplication.getInstance().getUid());
                break;
            case R.id.ring_start:
                if (host == HSingApplication.getInstance().getUid()) {
                    // The host needs at least two seat entries, the ringer plus one challenger. A
                    // list of size 0 or 1, or a null list, shows a toast instead of calling
                    // KMicJNI.start.
                    if (seatUids == null || seatUids.isEmpty() || seatUids.size() < 2) {
                        CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.pk_mode_not_enough));
                        break;
                    }
                    KMicJNI.start(0);
                } else {
                    // A non-host who has not joined signs up; once joined, the same button opens
                    // the seat-mode dialog instead.
                    if (!joined) {
                        KRoomJNI.arenaSignUp();
                    } else {
                        KRoomDialogManager.getInstance().setSeatMode(host == HSingApplication.getInstance().getUid());
                    }
                }
                break;
            case R.id.ring_ringer:
                // Each avatar passes whether its own seat is the active one, per the stored
                // ringMode and ringCount.
                onUserTapped(v, isTapAllowed(0));
                break;
            case R.id.challenger_ic1:
                onUserTapped(v, isTapAllowed(1));
                break;
            case R.id.challenger_ic2:
                onUserTapped(v, isTapAllowed(2));
                break;
            case R.id.challenger_ic3:
                onUserTapped(v, isTapAllowed(3));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null checks cover detaching before onFinishInflate has bound the animations.
        if (ringerAnimation != null) {
            ringerAnimation.pauseAnimation();
            ringerPaused = true;
        }
        if (challengerAnimation != null) {
            challengerAnimation.pauseAnimation();
            challengerPaused = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The rotation turns 360 degrees around the view centre once every 6000 ms and repeats
        // indefinitely.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(6000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iconView = findViewById(R.id.icon);
        iconTag = findViewById(R.id.icon_tag);
        ShapeBuilder.setView(findViewById(R.id.ring_bottom_bg)).setBackground(new int[]{0xff131313, 0xffff0000}, GradientDrawable.Orientation.TOP_BOTTOM, 0, 0, 0, 0);
        showJoinButton = findViewById(R.id.ring_show_join);
        showJoinButton.setOnClickListener(this);
        startButton = findViewById(R.id.ring_start);
        startButton.setText(HSingApplication.getResString(R.string.join_ring));
        ShapeBuilder.setView(startButton).setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(16.5F), 0, 0);
        startButton.setOnClickListener(this);
        ringerAnimation = findViewById(R.id.ring_ringer_ani);
        // A repeat count of -1 loops forever. Both Lottie views load the same asset from the
        // images folder and start hidden until setRingState shows one.
        ringerAnimation.setRepeatCount(-1);
        ringerAnimation.setRenderMode(RenderMode.HARDWARE);
        ringerAnimation.setImageAssetsFolder("images");
        ringerAnimation.setAnimation("leizhu.json");
        ringerAnimation.setVisibility(GONE);
        challengerAnimation = findViewById(R.id.challenger_ani);
        challengerAnimation.setImageAssetsFolder("images");
        challengerAnimation.setRepeatCount(-1);
        challengerAnimation.setRenderMode(RenderMode.HARDWARE);
        challengerAnimation.setAnimation("leizhu.json");
        challengerAnimation.setVisibility(GONE);
        ringerImage = findViewById(R.id.ring_ringer);
        ringerImage.setOnClickListener(this);
        ringerName = findViewById(R.id.ring_ringer_name);

        stepText = findViewById(R.id.ring_step);

        // The loop bound comes from challengerIcIds, so every id table and view array must have
        // the same length of three.
        for (int idx = 0; idx < challengerIcIds.length; idx++) {
            challengerLayouts[idx] = findViewById(challengerLlIds[idx]);
            challengerImages[idx] = findViewById(challengerIcIds[idx]);
            challengerImages[idx].setBorder(1f, getResources().getColor(R.color.pure_white_50));
            challengerNames[idx] = findViewById(challengerTvIds[idx]);
            challengerNames[idx].setText(String.format(HSingApplication.getResString(R.string.challager), idx + 1));
            challengerImages[idx].setOnClickListener(this);
            challengerKoIcons[idx] = findViewById(challengerKoIds[idx]);
            challengerSingIcons[idx] = findViewById(challengerSingIds[idx]);
        }
    }

    /**
     * This only changes the UI when the room module is enabled; host is updated in all cases. When
     * the current user becomes host, the join toggle follows the mic join-disabled flag and the
     * button reads pk_start. When the current user stops being host, the button reverts to
     * join_ring.
     */
    public void setHost(int uid) {
        if (RoomModuleHub.getInstance().isEnabled()) {
            if (uid == HSingApplication.getInstance().getUid()) {
                if (!KRoomHandler.micUserInfo().isJoinDisabled()) {
                    showJoinButton.setVisibility(View.VISIBLE);
                } else {
                    showJoinButton.setVisibility(View.GONE);
                }
                joined = true;
                startButton.setText(HSingApplication.getResString(R.string.pk_start));
                ShapeBuilder.setView(startButton).setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(16.5F), 0, 0);
            } else if (host == HSingApplication.getInstance().getUid()) {
                showJoinButton.setVisibility(View.GONE);
                joined = false;
                startButton.setText(HSingApplication.getResString(R.string.join_ring));
                ShapeBuilder.setView(startButton).setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(16.5F), 0, 0);
            }
        }

        host = uid;
    }

    /**
     * When joined is true, a flat black_30 fill replaces the gradient. Both shapes use a 17 dp
     * corner here, while setHost and onFinishInflate use 16.5 dp.
     */
    public void setJoined(boolean joined) {
        this.joined = joined;
        if (joined) {
            startButton.setText(HSingApplication.getResString(R.string.joined));
            ShapeBuilder.setView(startButton).setSolidColor(HSingApplication.getResColor(R.color.black_30), ScreenUtil.dpToPx(17.0F));
        } else {
            startButton.setText(HSingApplication.getResString(R.string.join_ring));
            ShapeBuilder.setView(startButton).setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(17.0F), 0, 0);
        }
    }

    public void setRingStep(String text) {
        stepText.setText(text);
    }
}
