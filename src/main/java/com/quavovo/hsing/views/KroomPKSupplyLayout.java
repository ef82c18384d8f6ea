/*
 * Shows a two-sided PK panel in a room: two mic holders with portrait, name and ticket score, a
 * score bar (pkView), a VS badge, the top three contributor portraits for each side, and floating
 * "+N" digit badges when a side's tickets rise. initViews binds every view from onFinishInflate,
 * and every other method depends on that having run. Callers drive the panel through setPkState,
 * then setPkData, updateScores and updateSeatPortraits. In every paired array, index 0 is the red,
 * our side and index 1 is the blue, opposing side. State kept between calls: micItems, seatUids,
 * seatUserInfos, lastScore1/lastScore2, and the pkStarted and keepMicList flags.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.FrameAnimator;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own portraits and as the progress listener of pkView; the
 * progress callback is forwarded to an empty method.
 */
public class KroomPKSupplyLayout extends RelativeLayout implements View.OnClickListener, KroomPKView.ProgressListener {

    private KroomPKView pkView;
    private ImageView pkVsImage;
    private View pkInfoLayout;
    private View contributionLayout;// 贡献view

    /**
     * Red digit drawables indexed by digit value, so numsRes[d] draws digit d; blueNumRes below
     * follows the same layout for the blue side.
     */
    private int[] numsRes = new int[]{R.drawable.red_0,
            R.drawable.red_1,
            R.drawable.red_2,
            R.drawable.red_3,
            R.drawable.red_4,
            R.drawable.red_5,
            R.drawable.red_6,
            R.drawable.red_7,
            R.drawable.red_8,
            R.drawable.red_9};

    //蓝色分
    private int[] blueNumRes = new int[]{R.drawable.blue_0,
            R.drawable.blue_1,
            R.drawable.blue_2,
            R.drawable.blue_3,
            R.drawable.blue_4,
            R.drawable.blue_5,
            R.drawable.blue_6,
            R.drawable.blue_7,
            R.drawable.blue_8,
            R.drawable.blue_9,};


    /**
     * 我方贡献榜的头像
     */
    private RoundImageView1[] ourSeatPortraits = new RoundImageView1[3];

    /**
     * 对方贡献榜的头像
     */
    private RoundImageView1[] oppoSeatPortraits = new RoundImageView1[3];

    /**
     * 我方贡献榜的头像上方的小icon
     */
    private ImageView[] ourContributionIcons = new ImageView[3];

    /**
     * 对方贡献榜的头像上方的小icon
     */
    private ImageView[] oppoContributionIcons = new ImageView[3];

    /**
     * 麦上的头像
     */
    private RoundImageView1[] pkIcons = new RoundImageView1[2];

    /**
     * Slot 0 slides in from the left and slot 1 from the right in startPkAnimation.
     */
    private RelativeLayout[] pkInfoViews = new RelativeLayout[2];
    /**
     * Name labels are shown at the start of the PK animation and then faded out and set to GONE.
     */
    private HSingTextXView[] pkNameViews = new HSingTextXView[2];

    /**
     * 加分的动画(+数字)
     */
    private RelativeLayout[] plusTicketLayouts = new RelativeLayout[2];

    /**
     * pk加分的textview
     */
    private TextView[] pkScoreTexts = new TextView[2];

    /**
     * Indicator views shown beside a seat while that seat's user is marked as speaking; each is
     * driven by the frame animation in the same slot of speakAnimators.
     */
    private View[] musicViews = new View[2];

    /**
     * Built in initViews from the same frame array with a 3300 duration, one per seat; they are
     * started and stopped only by updateSpeakingState.
     */
    private FrameAnimator.FrameAnimation[] speakAnimators = new FrameAnimator.FrameAnimation[2];

    /**
     * pk的布局
     */
    private ConstraintLayout contributionBg;

    /**
     * 座位上人的id
     */
    private int[] seatUids = new int[2];

    /**
     * 座位上人的userinfo
     */
    private KRoomUserInfo[] seatUserInfos = new KRoomUserInfo[2];

    /**
     * Working copy of the current PK mic list; setPkData refills it on each call and
     * reorderMicList may reorder or clear it in place.
     */
    private ArrayList<KMicItem> micItems;

    /**
     * Receives taps on the two seat icons; it must be set before such a tap, because onClick calls
     * it without a null check.
     */
    private UserInfoCallback clickListener;

    /**
     * Ticket totals from the previous updateScores call, used to compute how much each side
     * gained; setPkData does not reset them.
     */
    private int lastScore1;
    private int lastScore2;
    /**
     * 1 and 2 are the only values treated as an active PK; every other value hides the panel.
     */
    private int pkState;
    /**
     * Set once the entry animation has run so that it plays only once; cleared only by setPkData
     * with state 0.
     */
    private boolean pkStarted;
    /**
     * Set when a PK starts in a cross-room match; while it is false in cross-room mode,
     * reorderMicList empties the mic list.
     */
    private boolean keepMicList;

    public KroomPKSupplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示蓝色队的加分
     */
    private void showBlueTicketPlus(int num) {
        // Steps 145 to 155 work like showRedTicketPlus but use the blue badge and the second plus
        // container.
        final View v = buildBluePlusView(num);
        plusTicketLayouts[1].addView(v);
        Animation anim = getPlusAnimation();
        // addView on a RelativeLayout gives the child RelativeLayout.LayoutParams, so this cast
        // holds; the rule is added before the next layout pass, so the badge starts from the
        // container's bottom.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        v.startAnimation(anim);
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.clearAnimation();
                plusTicketLayouts[1].removeView(v);
            }
        }, 2000);
    }

    /**
     * 显示红色队的加分
     */
    private void showRedTicketPlus(int num) {
        // The badge is built from digit images, added to the red container and animated upward; it
        // is removed after 2000 ms.
        final View v = buildRedPlusView(num);
        plusTicketLayouts[0].addView(v);
        Animation anim = getPlusAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The animation lasts 1000 ms and keeps its end state, so the badge stays raised and
        // opaque for about one more second before the delayed removal.
        v.startAnimation(anim);
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.clearAnimation();
                plusTicketLayouts[0].removeView(v);
            }
        }, 2000);
    }

    /**
     * 飞加分的动画
     */
    private Animation getPlusAnimation() {
        // Combines a fade from 0 to 1 with an upward move of 21.67 dp, both over 1000 ms.
        // Fill-after keeps the badge at its final raised position until the view is removed.
        AnimationSet animationSet = new AnimationSet(getContext(), null);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        animationSet.addAnimation(alphaAnimation);
        TranslateAnimation tran = new TranslateAnimation(0, 0, 0, -ScreenUtil.dpToPx(21.67f));
        animationSet.addAnimation(tran);
        animationSet.setDuration(1000);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        return animationSet;
    }

    /**
     * 构造一个加分的view
     */
    private View buildBluePlusView(int num) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView plusView = new ImageView(getContext());
        plusView.setImageResource(R.drawable.blue_plus);
        layout.addView(plusView);
        // The number is split into its decimal characters, and each character picks its blue digit
        // image. For example, 25 gives blue_plus, blue_2, blue_5. Callers pass only positive
        // deltas, so each character is a digit 0 to 9.
        String numString = num + "";
        char[] numChars = numString.toCharArray();
        for (int i = 0; i < numChars.length; i++) {
            for (int j = 0; j < blueNumRes.length; j++) {
                int index = Integer.parseInt("" + numChars[i]);
                if (j == index) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageResource(blueNumRes[j]);
                    layout.addView(imageView);
                }
            }
        }
        return layout;
    }


    /**
     * 构造一个加分的view
     */
    private View buildRedPlusView(int num) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView plusView = new ImageView(getContext());
        plusView.setImageResource(R.drawable.red_plus);
        layout.addView(plusView);
        // Same digit-to-image mapping as the blue builder, using the red drawables. For example,
        // 107 gives red_plus, red_1, red_0, red_7.
        String numString = num + "";
        char[] numChars = numString.toCharArray();
        for (int i = 0; i < numChars.length; i++) {
            for (int j = 0; j < numsRes.length; j++) {
                int index = Integer.parseInt("" + numChars[i]);
                if (j == index) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageResource(numsRes[j]);
                    layout.addView(imageView);
                }
            }
        }
        return layout;
    }


    /**
     * Each contributor item holds a portrait with the shared id pk_contribution_item_portrait_iv,
     * so onClick handles all six portraits in one case. The small icons above them are bound
     * separately.
     */
    private void bindContributionViews() {
        contributionLayout = findViewById(R.id.pk_contribution_layout);
        bindSeatPortrait(contributionLayout.findViewById(R.id.pk_contribution_our_first), 0, true);
        bindSeatPortrait(contributionLayout.findViewById(R.id.pk_contribution_our_second), 1, true);
        bindSeatPortrait(contributionLayout.findViewById(R.id.pk_contribution_our_third), 2, true);
        bindSeatPortrait(contributionLayout.findViewById(R.id.pk_contribution_oppo_first), 0, false);
        bindSeatPortrait(contributionLayout.findViewById(R.id.pk_contribution_oppo_second), 1, false);
        bindSeatPortrait(contributionLayout.findViewById(R.id.pk_contribution_oppo_third), 2, false);

        ourContributionIcons[0] = contributionLayout.findViewById(R.id.pk_contribution_our_first_ic);
        ourContributionIcons[1] = contributionLayout.findViewById(R.id.pk_contribution_our_second_ic);
        ourContributionIcons[2] = contributionLayout.findViewById(R.id.pk_contribution_our_third_ic);
        oppoContributionIcons[0] = contributionLayout.findViewById(R.id.pk_contribution_oppo_first_ic);
        oppoContributionIcons[1] = contributionLayout.findViewById(R.id.pk_contribution_oppo_second_ic);
        oppoContributionIcons[2] = contributionLayout.findViewById(R.id.pk_contribution_oppo_third_ic);
    }

    /**
     * Stores the portrait in the our or oppo array at the given rank and shows the empty-seat
     * drawable for that side until contributors arrive.
     */
    private void bindSeatPortrait(View view, int index, boolean ours) {
        RoundImageView1 iv = view.findViewById(R.id.pk_contribution_item_portrait_iv);
        iv.setOnClickListener(this);
        if (ours) {
            ourSeatPortraits[index] = iv;
        } else {
            oppoSeatPortraits[index] =  iv;
        }
        iv.setImageResource(ours ? R.drawable.match_seat_l : R.drawable.match_seat_r);
    }

    /**
     * index must be 0 to 2, matching the three contributor ranks.
     */
    private void setContributionIconVisible(final boolean visible, int index, boolean ours) {
        if (ours) {
            ourContributionIcons[index].setVisibility(visible ? VISIBLE : GONE);
        } else {
            oppoContributionIcons[index].setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Marks the seat whose uid matches as speaking and stops every other seat. Passing -1 stops
     * both seats, since a seat is filled from a mic item's uid and reset to 0.
     */
    private void updateSpeakingState(final int uid) {
        for (int i = 0; i < seatUids.length; i++) {
            if (seatUids[i] == uid) {
                musicViews[i].setVisibility(VISIBLE);
                speakAnimators[i].start();
            } else {
                musicViews[i].setVisibility(GONE);
                speakAnimators[i].stop();
            }
        }
    }

    /**
     * A 200 ms linear alpha change that starts after offset ms and keeps its end value.
     */
    private void fadeView(final View target, final float start, final float end, long offset) {
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(start, end);
        alphaAnimation1.setDuration(200);
        alphaAnimation1.setFillAfter(true);
        alphaAnimation1.setStartOffset(offset);
        alphaAnimation1.setInterpolator(new LinearInterpolator());
        alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Rounds end to the nearest whole number. A target faded toward 0, as in the name
                // labels with end 0.0, becomes GONE; a fade-in with end 1.0 stays visible.
                if ((int)(end + 0.5) == 0) {
                    target.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(alphaAnimation1);
    }

    private void playScaleInAnimation(){
        // Scales the VS badge through 0.3, 1.2, 0.9 and 1.0 in 400 ms, an overshoot and settle. It
        // starts after a 300 ms delay, and the badge becomes visible only when the animation
        // starts.
        ValueAnimator animator = ValueAnimator.ofFloat(0.3f, 1.2f,0.9f, 1.0f);
        animator.setDuration(400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            pkVsImage.setScaleX(value);
            pkVsImage.setScaleY(value);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                pkVsImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setStartDelay(300);
        animator.start();
    }

    /**
     * Moves target horizontally by fractions of its parent's width toward end over 200 ms. start
     * -1.0 begins one parent width to the left, and 1.0 begins one width to the right.
     */
    private void slideView(View target, float start, float end) {
        TranslateAnimation alphaAnimation1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, start,
                Animation.RELATIVE_TO_PARENT, end,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        alphaAnimation1.setDuration(200);
        alphaAnimation1.setInterpolator(new LinearInterpolator());
        target.startAnimation(alphaAnimation1);
    }

    public void setPkState(int state) {
        pkState = state;
        // An active state shows the panel but calls setPkData with state 0, which hides the
        // sub-views and clears the seats and the pkStarted flag. The subsequent setPkData with
        // state 1 then plays the entry animation.
        if (state == 1 || state == 2) {
            setVisibility(VISIBLE);
            setPkData(0, null);
        } else {
            setVisibility(GONE);
            pkVsImage.setVisibility(GONE);
            pkInfoLayout.setVisibility(GONE);
            pkView.setVisibility(GONE);
            contributionLayout.setVisibility(GONE);
            // Clearing the tags makes onClick ignore taps on the seat icons while no PK is shown.
            pkIcons[0].setTag(null);
            pkIcons[1].setTag(null);
            contributionBg.setVisibility(GONE);
            updateSpeakingState(-1);
        }
    }

    /**
     * Returns the on-screen center of the seat icon whose user matches uid. It returns null unless
     * exactly two mics are held or when no mic matches. For example, an icon at (100, 200) that is
     * 60 by 60 gives (130, 230).
     */
    public int[] getIconLocationForUid(int uid) {
        if (micItems == null || micItems.size() != 2) {
            return null;
        }
        for (int i = 0; i < 2; i++) {
            KRoomUserInfo info = JNI.pack.RoomRouter.getUserInfo(micItems.get(i).getUid());
            if (info != null && info.getUid() == uid) {
                ImageView icon = pkIcons[i];
                int[] location = new int[2];
                icon.getLocationOnScreen(location);
                location[0] += icon.getWidth()/2;
                location[1] += icon.getHeight()/2;
                return location;
            }
        }
        return null;
    }

    /**
     * Must run before any other method, because every view field is null until it has run.
     * onFinishInflate calls it once inflation completes.
     */
    public void initViews() {
        pkInfoLayout = findViewById(R.id.pk_info_layout);
        pkView = findViewById(R.id.kroom_pk_view);
        pkView.setListener(this);
        // Passes 0 as pkView's minimum offset.
        pkView.setMinOffset(0);

        pkVsImage = findViewById(R.id.kroom_pk_vs);
        bindContributionViews();

        plusTicketLayouts[0] = findViewById(R.id.rl_plusTicket1);
        plusTicketLayouts[1] = findViewById(R.id.rl_plusTicket2);
        pkScoreTexts[0] = findViewById(R.id.kroom_pk_num1);
        pkScoreTexts[1] = findViewById(R.id.kroom_pk_num2);

        pkInfoViews[0] = findViewById(R.id.kroom_pk_info1);
        pkInfoViews[1] = findViewById(R.id.kroom_pk_info2);
        pkIcons[0] = findViewById(R.id.kroom_pk_icon1);
        pkIcons[1] = findViewById(R.id.kroom_pk_icon2);
        pkNameViews[0] = findViewById(R.id.kroom_pk_name1);
        pkNameViews[1] = findViewById(R.id.kroom_pk_name2);

        contributionBg = findViewById(R.id.pk_contribution_bg);
        musicViews[0] = findViewById(R.id.music_view1);
        musicViews[1] = findViewById(R.id.music_view2);

        pkIcons[0].setOnClickListener(this);
        pkIcons[1].setOnClickListener(this);

        speakAnimators[0] = FrameAnimator.getInstance().createAnimation(musicViews[0], R.array.anim_kroom_pk_speak, 3300);
        speakAnimators[1] = FrameAnimator.getInstance().createAnimation(musicViews[1], R.array.anim_kroom_pk_speak, 3300);
    }

    /**
     * Any open room dialogs are dismissed first. During an active PK, the previous mic item's user
     * is then marked as speaking.
     */
    public void onSongChanged(KMicItem pre, Song preSong) {
        KRoomDialogManager.getInstance().dismissDialogs();
        if (pre == null) return;
        if (pkState == 1 || pkState == 2) {
            updateSpeakingState(pre.getUid());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            // The portrait's tag is the contributor's user info set by updateSeatPortraits; an
            // untagged portrait is an empty seat and is ignored.
            case R.id.pk_contribution_item_portrait_iv: {  // 打开用户信息
                if (view.getTag() != null) {
                    KRoomUserInfo userInfo = (KRoomUserInfo) view.getTag();
                    KRoomDialogManager.getInstance().openUserProfile(userInfo);
                }
            }
            break;
            case R.id.kroom_pk_icon1:
            case R.id.kroom_pk_icon2: {
                // The seat icon's tag is set in setPkData and cleared whenever the panel resets.
                // The view id tells the listener which side was tapped.
                KRoomUserInfo userInfo =  (KRoomUserInfo) view.getTag();
                if (userInfo != null) {
                    clickListener.onUserSelected(view.getId(), userInfo);
                }
            }
            break;
            default:
                break;
        }
        // Every click is reported to the analytics helper, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void onProgressChanged(int progress) {}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void startPkAnimation() {
        // Runs only once per PK and only while pkState is active. It shows the panels, scales in
        // the VS badge and slides in both info views. The names fade out from 1100 ms and the
        // contributor area fades in from 1300 ms.
        if (pkStarted) return;
        if (pkState == 1 || pkState == 2) {
            pkStarted = true;
            pkInfoLayout.setVisibility(VISIBLE);
            pkView.setVisibility(VISIBLE);
            contributionLayout.setVisibility(VISIBLE);
            contributionBg.setVisibility(VISIBLE);
            playScaleInAnimation();
            slideView(pkInfoViews[0], -1.0f, 0.0f);
            slideView(pkInfoViews[1], 1.0f, 0.0f);
            pkNameViews[0].setVisibility(VISIBLE);
            pkNameViews[1].setVisibility(VISIBLE);
            fadeView(pkNameViews[0], 1.0f, 0.0f, 1100);
            fadeView(pkNameViews[1], 1.0f, 0.0f, 1100);
            fadeView(contributionLayout, 0.0f, 1.0f, 1300);
        }
    }

    /**
     * 外部下达PK的信息，1-开始,0-结束
     */
    public void setPkData(int state, List<KMicItem> pkList) {
        // The incoming list is copied into micItems, so later reordering or clearing does not
        // touch the caller's list.
        if (micItems == null) {
            micItems = new ArrayList<>();
        }
        micItems.clear();
        if (pkList != null) {
            micItems.addAll(pkList);
        }
        // State 0 resets everything, so the next state 1 call can run the entry animation again.
        if (state == 0) {  // 完全合上
            pkStarted = false;
            pkVsImage.setVisibility(GONE);
            pkInfoLayout.setVisibility(GONE);
            pkView.setVisibility(GONE);
            contributionLayout.setVisibility(GONE);
            pkIcons[0].setTag(null);
            pkIcons[1].setTag(null);
            contributionBg.setVisibility(GONE);
            for (int i = 0; i < ourSeatPortraits.length; i++) {
                ourSeatPortraits[i].setImageResource(R.drawable.match_seat_l);
                ourSeatPortraits[i].setTag(null);
                setContributionIconVisible(false, i, true);
            }
            for (int i = 0; i < oppoSeatPortraits.length; i++) {
                oppoSeatPortraits[i].setImageResource(R.drawable.match_seat_r);
                oppoSeatPortraits[i].setTag(null);
                setContributionIconVisible(false, i, false);
            }
            updateSpeakingState(-1);
        } else if (state == 1) {  // pk开始
            // In a cross-room PK, the mic list must be kept, or reorderMicList would empty it.
            if (RoomModuleHub.getGiftModule().isCrossRoomPk()) {
                keepMicList = true;
            }
            startPkAnimation();
        }
        // After reordering, slot 0 holds the local room's mic when the PK is cross-room, so it
        // lands on the red, our side.
        reorderMicList(micItems);
        for (int i = 0; i < 2; i++) {
            if (i < micItems.size()) {
                KMicItem item = micItems.get(i);
                KRoomUserInfo userInfo = JNI.pack.RoomRouter.getUserInfo(item.getUid());
                // If a seat's user info is not yet available, the method returns at once, leaving
                // later seats and the score update as they were.
                if (userInfo == null) {
                    return;
                }
                seatUserInfos[i] = userInfo;
                seatUids[i] = item.getUid();
                pkScoreTexts[i].setText(item.getPropers().getTicket() + "");
                ImageLoader.getInstance().showUrlWith(pkIcons[i], userInfo.getSmallHeadImg(), ImageDefaults.loginOptions);
                pkIcons[i].setTag(userInfo);
                pkNameViews[i].setText(userInfo.getName());
            } else {
                seatUserInfos[i] = null;
                seatUids[i] = 0;
                pkScoreTexts[i].setText("0");
                pkIcons[i].setImageBitmap(null);
                pkIcons[i].setTag(null);
                pkNameViews[i].setText("");
            }
        }
        // Recomputes the bar and the plus badges from the same list; score texts written above are
        // overwritten with the same ticket values.
        updateScores(micItems);
    }

    public void setSubViewOnClickListener(UserInfoCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 更新双方的pk数据
     */
    public void updateScores(List<KMicItem> pkList) {
        // Reorders the given list in place, shows each mic's tickets and computes each side's gain
        // since the last call. At most one badge is shown per call, and red wins. For example,
        // going from 10/5 to 15/8 shows only +5 red, yet lastScore2 still becomes 8.
        if (pkList != null) {
            reorderMicList(pkList);
            int score1 = 0;
            int score2 = 0;
            for (int i = 0; i < pkList.size(); i++) {
                KMicItem item = pkList.get(i);
                pkScoreTexts[i].setText(item.getPropers().getTicket() + "");
                if (i == 0) {
                    score1 = pkList.get(i).getPropers().getTicket();
                } else if (i == 1) {
                    score2 = pkList.get(i).getPropers().getTicket();
                }
            }
            int score1Delta = score1 - lastScore1;
            int score2Delta = score2 - lastScore2;
            lastScore1 = score1;
            lastScore2 = score2;
            float message1Width = pkScoreTexts[0].getPaint().measureText(pkScoreTexts[0].getText().toString());
            float message2Width = pkScoreTexts[1].getPaint().measureText(pkScoreTexts[1].getText().toString());
            // The third argument is true once either side has a positive score.
            if (score1 > 0 || score2 > 0) {
                pkView.setScores(score1, score2, true);
            } else {
                pkView.setScores(score1, score2, false);
            }
            if (score1Delta > 0) {
                showRedTicketPlus(score1Delta);
            } else if (score2Delta > 0) {
                showBlueTicketPlus(score2Delta);
            }
        }
    }

    /**
     * 更新单个座位的头像
     */
    public void updateSeatPortraits(KRoomUserInfo user, ArrayList<KRoomUserInfo> tops) {
        // A null tops list with a null user resets all six contributor slots. A null tops with a
        // non-null user changes nothing.
        if (tops == null) {
            if (user == null) {
                for (int i = 0; i < ourSeatPortraits.length; i++) {
                    ourSeatPortraits[i].setImageResource(R.drawable.match_seat_l);
                    ourSeatPortraits[i].setTag(null);
                    setContributionIconVisible(false, i, true);
                }
                for (int i = 0; i < oppoSeatPortraits.length; i++) {
                    oppoSeatPortraits[i].setImageResource(R.drawable.match_seat_r);
                    oppoSeatPortraits[i].setTag(null);
                    setContributionIconVisible(false, i, false);
                }
            }
            return;
        }
        // Finds which seat user owns this ranking; users not seated in the PK are ignored.
        int seatIndex = -1;
        for (int i = 0; i < seatUserInfos.length; i++) {
            if (seatUserInfos[i] != null && seatUserInfos[i].getUid() == user.getUid()) {
                seatIndex = i;
                break;
            }
        }
        if (seatIndex == -1) {
            return;
        }
        // Seat 0 fills our portraits and seat 1 fills the opposing ones. Up to three entries are
        // shown; any further entries are ignored, and missing ranks revert to the empty-seat
        // drawable.
        RoundImageView1[] portraitsIvs = seatIndex == 0 ? ourSeatPortraits : oppoSeatPortraits;
        for (int i = 0; i < portraitsIvs.length; i++) {
            if (i < tops.size()) {
                ImageLoader.getInstance().showUrlWith(portraitsIvs[i], tops.get(i).getSmallHeadImg(), ImageDefaults.loginOptions);
                portraitsIvs[i].setTag(tops.get(i));
                setContributionIconVisible(true, i, seatIndex == 0);
            } else {
                portraitsIvs[i].setImageResource(seatIndex == 0 ? R.drawable.match_seat_l : R.drawable.match_seat_r);
                portraitsIvs[i].setTag(null);
                setContributionIconVisible(false, i, seatIndex == 0);
            }
        }
    }

    /**
     * 非本房间的麦位排到后面
     */
    private void reorderMicList(List<KMicItem> mics) {
        // Applies only in a cross-room PK. With exactly two mics, a first mic whose room id is
        // nonzero and not the current room is moved to the end. For example, [A from another room,
        // B local] becomes [B, A].
        if (RoomModuleHub.getGiftModule().isCrossRoomPk()) {
            if (!keepMicList) {
                mics.clear();
            }
            if (mics.size() == 2) {
                KMicItem first = mics.get(0);
                int roomId = first.getPropers().getRid();
                if (roomId != 0 && roomId != JNI.pack.RoomRouter.getRoomInfo().getRoomId()) {
                    mics.remove(first);
                    mics.add(first);
                }
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        // Forwards pkView's progress callback to onProgressChanged, which does nothing.
        onProgressChanged(progress);
    }
}
