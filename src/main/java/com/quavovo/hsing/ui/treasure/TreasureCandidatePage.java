/*
 * Runs one treasure draw for a gift in three phases: a preparation countdown, a three-second
 * carousel of candidate avatars, and a result phase that shows the winner or a countdown before
 * posting an event with the gift id. setGiftData and startCountdown begin the preparation phase.
 * setResultDataReceived stores the draw result and builds the avatar views. The preparing and
 * resultReceived flags make the final countdown start only once the result is in and the
 * preparation timer has ended or was never started. Every timer is a Runnable reposted once a
 * second on the main thread, and each keeps its own counter field.
 */
package com.quavovo.hsing.ui.treasure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.GiftTreasureOfMine;
import com.quavovo.hsing.model.TreasureCandidate;
import com.quavovo.hsing.model.TreasureResult;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.ArrayList;
import java.util.List;

public class TreasureCandidatePage extends ConstraintLayout {

    private int giftId; //gift id
    /**
     * Seconds left before the gift-selected event is posted. showResult resets it to 10, and its
     * task then counts 10 down to 0 one second apart.
     */
    private int resultCountdown = 10; //s
    /**
     * Minimum number of carousel avatars. Missing ones are taken from placeholderIcons, which
     * holds exactly six drawables, so this must not be larger than that array.
     */
    private int placeholderCount = 6;
    private int[] placeholderIcons = new int[]{R.drawable.ic_treasure_default0,
            R.drawable.ic_treasure_default1,
            R.drawable.ic_treasure_default2,
            R.drawable.ic_treasure_default3,
            R.drawable.ic_treasure_default4,
            R.drawable.ic_treasure_default5};

    //view start
    private View circleBack;
    private RoundImageView1 portraitView;
    private HSingTextXView titleText;
    private View circleRight;
    private RelativeLayout portraitsLayout;
    private HSingTextXView nameText;
    private WrapSVGAImageView giftView;
    //view end
    private Context context;
    /**
     * Read once in the constructor. Its nick fills nameText until a countdown overwrites it.
     */
    private UserInfo selfUser;

    /**
     * Set by setResultDataReceived and checked when the preparation timer reaches zero, so that
     * timer can start the final countdown for a result that arrived early.
     */
    private boolean resultReceived; // 是否已经收到抽奖开奖请求
    /**
     * While true, setResultDataReceived only stores the result and leaves the start of the final
     * countdown to the preparation timer, which clears this at zero.
     */
    private boolean preparing; // 是否准备阶段 >>>>>>>>>> 区别于抽奖阶段

    /**
     * Read by buildAvatarList, resetPortrait and showResult. A lucky_uid of 0 leads to the prepare
     * drawable and a countdown label; any other id leads to the winner's avatar and name.
     */
    private TreasureResult result;
    /**
     * One view per candidate followed by placeholders. Null or empty makes startFinalCountdown
     * return without doing anything.
     */
    private List<RoundImageView1> avatarViews;
    /**
     * 42 dp in pixels, set by buildAvatarList and used as the slide distance in animateAvatar.
     * Every path to animateAvatar comes after it is set, because the final countdown needs a
     * non-empty avatar list.
     */
    private int avatarSize;
    /**
     * The cycle runnable checks this before reposting, so clearing it lets one pending tick run
     * and then stops the carousel.
     */
    private boolean cycling;
    /**
     * Index of the avatar currently shown; wraps modulo the list size.
     */
    private int cycleIndex;
    private int finalCountdown = 3;
    private int prepareCountdown = 30;


    public TreasureCandidatePage(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_treasure_candidate_page, this);
        this.selfUser = UserInfoManager.getInstance().getSelfUserInfo();
        // initViews looks up children of the inflated layout, so inflation has to come first.
        initViews();
    }

    /**
     * 发送礼物选中消息
     */
    private void sendGiftSelected(){
        // Clears any animation on the page, then posts event 6167 with giftId. giftId is whatever
        // setGiftData last stored, or 0 if it was never called.
        clearAnimation();
        EventBus.EventMessage msg = new EventBus.EventMessage(6167);
        msg.data = giftId;
        EventBus.getInstance().post(msg);
    }

    /**
     * 显示结果
     */
    private void showResult() {
        // Over 490 ms the carousel slides out to the left and the single portrait slides in from
        // the right. resetPortrait already loaded the portrait and hid it.
        animateAvatar(portraitsLayout, false, 490);
        animateAvatar(portraitView, true, 490);
        resultCountdown = 10;
        titleText.setText(HSingApplication.getResString(R.string.treasure_result_title));
        // With a winner the name is shown at once. With lucky_uid 0 the task below, posted
        // immediately, writes the countdown instead.
        if (result.getLucky_uid() > 0) {
            nameText.setText(result.getLucky_name());
        }
        // Runs at once and then each second. With no winner the label reads 10s, 9s and so on down
        // to 0s. At 0 the event is sent and no repost happens, so the event goes out about ten
        // seconds after showResult.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (result.getLucky_uid() == 0) {
                    nameText.setText(resultCountdown + "s");
                } else {
                    nameText.setText(result.getLucky_name());
                }
                if (resultCountdown == 0) {
                    sendGiftSelected();
                } else {
                    --resultCountdown;
                    TreasureCandidatePage.this.postDelayed(this, 1000);
                }
            }
        };
        ThreadPoolManager.getInstance().getMainHandler().post(task);
    }

    private void buildAvatarList() {
        // Returning here leaves avatarViews as it was (possibly null), and that value decides
        // whether startFinalCountdown runs.
        if (result == null || result.getLists() == null) {
            return;
        }
        avatarViews = new ArrayList<>();

        // Every slide in animateAvatar is relative to the view's own place.
        avatarSize = ScreenUtil.dpToPx(42);
        // One shared square params object for every avatar. startAvatarCycle replaces it with
        // RelativeLayout params before adding the views.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(avatarSize, avatarSize);
        for (int i = 0; i < result.getLists().size(); i++) {
            TreasureCandidate candidate = result.getLists().get(i);
            RoundImageView1 head = new RoundImageView1(context);
            head.setType(0);
            head.setLayoutParams(layoutParams);
            avatarViews.add(head);
            ImageLoader.getInstance().showUrlWith(head, candidate.getAvatar(), ImageDefaults.loginOptions);
        }
        // With fewer than six candidates, placeholders fill up to six: 2 candidates give 4
        // placeholders. The field itself stays at six for any later call.
        int fillCount = 0;
        if (avatarViews.size() < placeholderCount) {
            fillCount = placeholderCount - avatarViews.size();
        }
        for (int i = 0; i < fillCount; i++) {
            RoundImageView1 head = new RoundImageView1(context);
            head.setType(0);
            head.setLayoutParams(layoutParams);
            // i stays below six because fillCount is at most placeholderCount, which equals the
            // length of placeholderIcons.
            head.setImageDrawable(context.getResources().getDrawable(placeholderIcons[i]));
            avatarViews.add(head);
        }
        LogUtil.logDebug("TreasurePage", "头像数:" + avatarViews.size());
    }

    private void initViews() {
        circleBack = findViewById(R.id.v_circle_back);
        giftView = findViewById(R.id.iv_gift);
        circleRight = findViewById(R.id.v_circle_right);
        nameText = findViewById(R.id.tv_name);
        titleText = findViewById(R.id.tv_title);
        portraitView = findViewById(R.id.iv_portrait);
        portraitsLayout = findViewById(R.id.rl_portraits);

        BackgroundBuilder.ShapeBuilder.forView(titleText).setSolidStroke(context.getResources().getColor(R.color.pure_white_30), ScreenUtil.dpToPxFloat(2), 0, 0);
        BackgroundBuilder.ShapeBuilder.forView(circleBack).setSolidStroke(Color.parseColor("#0095ee"), ScreenUtil.dpToPxFloat(22.5f), ScreenUtil.dpToPx(1), Color.WHITE);
        BackgroundBuilder.ShapeBuilder.forView(circleRight).setSolidStroke(0, ScreenUtil.dpToPxFloat(22.5f), ScreenUtil.dpToPx(1), Color.WHITE);
        // Starting look: prepare drawable, candidate title and the local user's nick.
        portraitView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_treasure_prepare));
        titleText.setText(HSingApplication.getResString(R.string.treasure_candidate));
        nameText.setText(selfUser.nick);
    }

    /**
     * Loads the portrait that showResult will slide in, then hides it for the carousel. A
     * lucky_uid of 0 gets the prepare drawable and any other id gets the winner's avatar.
     */
    private void resetPortrait(){
        if (result.getLucky_uid() == 0){
            portraitView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_treasure_prepare));
        }else {
            ImageLoader.getInstance().showUrlWith(portraitView, result.getLucky_avatar(), ImageDefaults.loginOptions);
        }
        portraitView.setVisibility(View.GONE);
    }

    private void startFinalCountdown() {
        // Nothing happens when no avatars were built, for example when the result or its list was
        // null.
        if (avatarViews == null || avatarViews.size() == 0) {
            return;
        }
        resetPortrait();
        portraitView.setVisibility(View.GONE);
        // The carousel starts before the countdown task, so it spins for the whole three seconds.
        startAvatarCycle();
        finalCountdown = 3;
        // Shows 3s at once, then 2s, 1s and 0s one second apart. At 0 it stops the carousel and
        // calls showResult, about three seconds after this method ran.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                nameText.setText(finalCountdown + "s");
                if (finalCountdown == 0) {
                    stopAvatarCycle();
                    showResult();
                } else {
                    --finalCountdown;
                    ThreadPoolManager.getInstance().getMainHandler().postDelayed(this, 1000);
                }
            }
        };
        ThreadPoolManager.getInstance().getMainHandler().post(task);
    }

    private void startAvatarCycle() {
        if (avatarViews == null || avatarViews.size() == 0) {
            return;
        }
        // Each avatar is added to portraitsLayout with only the first one visible. The views must
        // not already have a parent, since addView rejects such a child; buildAvatarList creates
        // new views on every call.
        for (int i = 0; i < avatarViews.size(); i++) {
            RoundImageView1 view = avatarViews.get(i);
            view.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(42), ScreenUtil.dpToPx(42)));
            if (i != 0) {
                view.setVisibility(View.GONE);
            }
            portraitsLayout.addView(view);
        }

        cycling = true;
        cycleIndex = 0;
        // Every 100 ms the current avatar slides out left and the next slides in from the right.
        // With six avatars the index runs 0, 1 through 5, then back to 0.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                animateAvatar(avatarViews.get(cycleIndex), false, 100);
                cycleIndex = (cycleIndex + 1) % avatarViews.size();
                animateAvatar(avatarViews.get(cycleIndex), true, 100);
                if (cycling) {
                    ThreadPoolManager.getInstance().getMainHandler().postDelayed(this, 100);
                }
            }
        };
        ThreadPoolManager.getInstance().getMainHandler().post(runnable);
    }

    private void stopAvatarCycle() {
        cycling = false;
    }

    /**
     * 显示抽奖结果动效
     */
    private void animateAvatar(final View view, final boolean show, int duration) {
        // Show slides from one avatarSize right of the view's place to its place, and hide from its
        // place to one avatarSize left (42 dp). Visibility changes at the start for show and at the end for hide, so the view
        // is drawn during the whole slide.
        final float fromX, toX;
        if (show) {
            fromX = avatarSize;
            toX = 0;
        } else {
            fromX = 0;
            toX = -avatarSize;
        }
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }


    /**
     * 开始准备阶段倒计时
     */
    public void startCountdown(int startSecond) {
        // preparing is set first, so a result arriving during this countdown waits for the timer
        // instead of starting the final countdown itself.
        preparing = true;
        portraitView.setVisibility(View.VISIBLE);
        portraitView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_treasure_prepare));
        prepareCountdown = startSecond;
        nameText.setText(prepareCountdown + "s");
        // startCountdown(30) shows 30s at once and 29s a second later. About 30 seconds in it
        // reaches 0s, clears preparing and starts the final countdown if a result has come. The
        // check is <= 0, so a start of 0 or less also ends after the first tick.
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                --prepareCountdown;
                nameText.setText(prepareCountdown + "s");
                if (prepareCountdown <= 0) {
                    preparing = false;
                    // 倒计时结束，若已收到开奖结果则开始最后倒计时
                    if (resultReceived) {
                        startFinalCountdown();
                    }
                } else {
                    postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * 设置提交抽奖的礼物数据
     */
    public void setGiftData(GiftTreasureOfMine data, int position) {
        // giftId is kept for the event that showResult's countdown sends.
        giftId = data.getGift_id();
        LogUtil.logDebug("treasure", "setData   position:" + position + "   giftId:" + giftId);
        Glide.with(context).load(data.getGift_img()).into(giftView);
        portraitView.setVisibility(View.VISIBLE);
        portraitView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_treasure_prepare));
    }

    public void setResultDataReceived(TreasureResult result){
        // resultReceived is set before preparing is checked. If the preparation timer is still
        // running, it starts the final countdown when it ends; otherwise the final countdown
        // starts here.
        resultReceived = true;
        this.result = result;
        // The avatars must exist before startFinalCountdown, which returns on an empty list.
        buildAvatarList();
        if (!preparing){
            startFinalCountdown();
        }
    }
}
