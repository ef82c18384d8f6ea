/*
 * Shows live-room gifts in two stacked slots: each gift slides in, counts its number up and slides
 * out. enqueueGift either raises the target count of a slot already showing the same sender and
 * combo session, or adds a QueuedGift to pendingQueue. A worker thread, started on attach, takes
 * an item whenever a slot is free, marks that slot busy and passes the item to the main-thread
 * handler. The handler styles and fills the slot and slides it in, and the slot's runnable then
 * counts up and finally slides it out and frees it. Combo tallies in comboEntries outlive a slot,
 * so numbering resumes, and the worker prunes them.
 */
package com.quavovo.hsing.views;

import JNI.pack.LiveRoomJNI;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.base.ViewExtKt;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 直播-礼物独立显示的礼物view
 */
public class LiveShowGift extends LinearLayout implements Runnable{

    // ==================== UI Views（2个礼物槽位）====================
    private final Context               context;
    /**
     * Comes from the view-model owner held by LiveRoomService, so it is shared beyond this view;
     * tapping a sender's avatar posts the user-card result here.
     */
    private final LiveRoomResultViewModel giftViewModel  = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveRoomResultViewModel.class);
    /**
     * Same shared owner; only its clear-mode LiveData is read, both once per shown gift and
     * through an observer.
     */
    private final LiveViewModel           roomViewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveViewModel.class);
    /**
     * Every view array below is indexed by 0-based slot (0 = upper slot, 1 = lower slot) and
     * filled once in initViews.
     */
    private final View[]                 itemViews       = new View[2];
    private final ImageView[]            nobleBgViews    = new ImageView[2];
    private final ImageView[]            lightViews      = new ImageView[2];
    private final ImageView[]            star1Views      = new ImageView[2];
    private final ImageView[]            star2Views      = new ImageView[2];
    private final ImageView[]            star3Views      = new ImageView[2];
    private final HeadPortraitView[]     showerIcons     = new HeadPortraitView[2];
    private final HeadPortraitView[]     showerIcons2    = new HeadPortraitView[2];
    private final TextView[]             nameViews       = new TextView[2];
    private final TextView[]             contentViews    = new TextView[2];
    private final HSingTextXView[]       treasureViews   = new HSingTextXView[2];
    private final RelativeLayout[]       treasureLayouts = new RelativeLayout[2];
    private final GiftNum[]              numViews        = new GiftNum[2];
    private final ImageView[]            giftImageViews  = new ImageView[2];
    private final LinearLayout[]         giftLayouts     = new LinearLayout[2];
    private final LinearLayout[]         topLayouts      = new LinearLayout[2];

    // ==================== 槽位状态 ====================
    private boolean  slot1Free = true;
    /**
     * Together with slot1Free, these flags use 1-based slot numbers. The worker clears a flag
     * before handing a gift out, and the slide-out end sets it again.
     */
    private boolean  slot2Free = true;
    /**
     * Next number the slot will draw. Once it passes targetCounts, the slot's runnable slides the
     * slot out.
     */
    private final int[]      displayedCounts = new int[2];
    /**
     * Last number the slot should reach. enqueueGift may raise it while the slot is still
     * counting, which keeps the same slot going.
     */
    private final int[]      targetCounts    = new int[2];
    /**
     * One tick per slot, built in initViews. It is posted after slide-in and reposted after each
     * pop animation until the slot leaves.
     */
    private final Runnable[] slotRunnables   = new Runnable[2];

    // ==================== 队列管理 ====================
    private final LinkedBlockingDeque<QueuedGift> pendingQueue = new LinkedBlockingDeque<>();
    /**
     * Combo tallies keyed "uid_session". Reads and writes lock on the list itself, because
     * enqueueGift, the main-thread handler and the worker's cleanup all touch it.
     */
    private final ArrayList<ComboEntry>       comboEntries  = new ArrayList<>();
    /**
     * Sessions of combo gifts that sit in pendingQueue and have not yet been shown. This stops a
     * second queue entry for the same session.
     */
    private final List<String>                activeSessions = new ArrayList<>();

    // ==================== 每个槽位当前礼物的信息 ====================
    private final int[]     slotUids       = new int[2];
    /**
     * With slotUids above, this identifies the combo the slot is showing. slotUids is 0 before
     * first use and -1 once slide-out starts, and this field is set to null at that point.
     */
    private final String[]  slotSessions   = new String[2];
    /**
     * True when the gift has a non-empty resource URL. It stretches the hold after the final
     * number from 1000 ms to 5000 ms.
     */
    private final boolean[] slotHasResource = new boolean[2];

    // ==================== 数字图片 ====================
    public Bitmap[] numPics = new Bitmap[10];
    /**
     * Drawables for digits 0–9 by index. They are decoded into numPics and shared by both GiftNum
     * views.
     */
    public int[] numResIds = {
            R.drawable.num_0, R.drawable.num_1, R.drawable.num_2,
            R.drawable.num_3, R.drawable.num_4, R.drawable.num_5,
            R.drawable.num_6, R.drawable.num_7, R.drawable.num_8,
            R.drawable.num_9
    };

    // ==================== 线程控制 ====================
    private long  lastCleanupTime = 0;
    /**
     * Set on detach. The worker loop checks it together with the thread's interrupt flag.
     */
    private boolean stopped = false;
    /**
     * A new thread is created on every attach, since a finished Thread cannot be restarted.
     */
    private Thread worker;

    // ==================== Handler ====================
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The worker sends getFreeSlot's 1-based result, so 1 maps to index 0 and 2 maps to
            // index 1.
            int slot = msg.arg1 - 1;  // 0 or 1
            QueuedGift item = (QueuedGift) msg.obj;
            // Noble senders with an nb_type above 200 get the decorated layout: a second avatar
            // view, a type-specific background, stars and a light sweep. Everyone else gets the
            // gradient header with those extras hidden.
            if (item.sender.getPropers().getIs_noble()
                    && Integer.parseInt(item.sender.getPropers().getNb_type()) > 200) {
                topLayouts[slot].setBackground(null);
                showerIcons[slot].setVisibility(GONE);
                showerIcons2[slot].setVisibility(VISIBLE);
                showerIcons2[slot].setUserInfoFromLRoom(item.sender);
                String abcName = "bg_gift_noble_"
                        + item.sender.getPropers().getNb_type();
                // The drawable is looked up by name at runtime, so nb_type "250" resolves
                // "bg_gift_noble_250" in the app package.
                int bgResId = getResources()
                        .getIdentifier(abcName, "drawable",
                                HSingApplication.getInstance()
                                        .getPackageName());
                nobleBgViews[slot].setBackgroundResource(bgResId);
                nobleBgViews[slot].setVisibility(VISIBLE);
                star1Views[slot].setVisibility(VISIBLE);
                star2Views[slot].setVisibility(VISIBLE);
                star3Views[slot].setVisibility(VISIBLE);
                lightViews[slot].setVisibility(VISIBLE);
            } else {
                // Noble decorations are hidden here because the slot may still carry them from an
                // earlier noble gift.
                topLayouts[slot].setBackgroundResource(
                        R.drawable.shape_gradient_kroom_pk_gift);
                topLayouts[slot].setBackgroundResource(
                        R.drawable.shape_gradient_kroom_pk_gift3);
                showerIcons[slot].setVisibility(VISIBLE);
                showerIcons2[slot].setVisibility(GONE);
                nobleBgViews[slot].setVisibility(GONE);
                star1Views[slot].setVisibility(GONE);
                star2Views[slot].setVisibility(GONE);
                star3Views[slot].setVisibility(GONE);
                lightViews[slot].setVisibility(GONE);
            }
            // Recorded per slot so animateGiftShrink can pick the hold time after the final
            // number.
            slotHasResource[slot] = TextUtils.isEmpty(item.gift.getResource_url()) ? false : true;
            slotSessions[slot] = item.gift.getSession();
            slotUids[slot] = item.sender.getUid();

            //判断同屏开关是否打开
            Boolean is = roomViewModel.getClearModelOpenLive().getValue();
            // With clear mode on, only the local user's own gifts are drawn, but the slot is still
            // occupied and animates while hidden.
            if (is != null && is) {
                if (item.sender.getUid() == LiveRoomJNI.getMyUid()){
                    itemViews[slot].setVisibility(VISIBLE);
                }else {
                    itemViews[slot].setVisibility(GONE);
                }
            }else{
                itemViews[slot].setVisibility(VISIBLE);
            }

            // A plain gift shows its count once. For count 5: displayed = target = 5, the runnable
            // draws "5" and moves displayed to 6, the hold runs, then 6 > 5 triggers slide-out.
            targetCounts[slot] = item.count;
            displayedCounts[slot] = targetCounts[slot];

            // 连击合并逻辑
            if (item.gift.getType() == 2) {
                // A combo resumes from its tally. Say the entry holds count 3 and displayCount 1:
                // the slot counts 1→3, and the entry's displayCount becomes 4, the next number to
                // draw if the session returns after this slot leaves.
                synchronized (comboEntries) {
                for (ComboEntry comboEntry : comboEntries) {
                    if (comboEntry.key.equals(
                            item.sender.getUid() + "_"
                                    + item.gift.getSession())) {
                        displayedCounts[slot] = comboEntry.displayCount;
                        targetCounts[slot]    = comboEntry.count;
                        comboEntry.displayCount = targetCounts[slot] + 1;
                    }
                }
                }
                // Once the gift is on screen, enqueueGift finds it through slotSessions instead.
                // After slide-out clears that field, the same session can be queued again.
                activeSessions.remove(item.gift.getSession());
            }
            // 宝箱
            if (item.treasureCount > 0) {
                // treasureCount is the isTreasure value given to enqueueGift; zero or less hides
                // the badge.
                treasureViews[slot].setText("" + item.treasureCount);
                treasureLayouts[slot].setVisibility(VISIBLE);
            } else {
                treasureLayouts[slot].setVisibility(GONE);
            }
            // 文字
            nameViews[slot].setText(item.sender.getNick());
            // Fills the post_gift2 template with the gift name.
            contentViews[slot].setText(
                    TextUtil.format2(ResourceHelper.getInstance().getString(
                            R.string.post_gift2), item.gift.getName()));
            showerIcons[slot].setUserInfoFromLRoom(item.sender);
            showerIcons2[slot].setUserInfoFromLRoom(item.sender);
            ImageLoader.getInstance().showUrlWith(
                    giftImageViews[slot], item.gift.getUrl(),
                    ImageDefaults.giftPlaceholderOptions);
            // Both avatar views get the listener because either one may be visible. slideOutGift
            // removes them when the slot is freed.
            showerIcons[slot].setOnClickListener(v -> {
                giftViewModel.postResult(LiveDialogHelper.userCardType,item.sender);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            showerIcons2[slot].setOnClickListener(v -> {
                giftViewModel.postResult(LiveDialogHelper.userCardType,item.sender);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // The count-up only starts when this animation ends.
            slideInGift(itemViews[slot], slot);
        }
    };


    /**
     * Child views are not built here. initViews runs from onFinishInflate, so the view expects to
     * be inflated from XML.
     */
    public LiveShowGift(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // =====================================================================
    // 统一的槽位分配
    // =====================================================================
    private int getFreeSlot() {
        // Returns a 1-based slot number, always preferring slot 1, or 0 when both slots are busy.
        if (slot1Free) return 1;
        if (slot2Free) return 2;
        return 0;  // 两个槽位都占满
    }

    // ==================== 统一的入场动画 ====================
    private void slideInGift(View view, int slot) {
        // Moves the view in from one full width to the left of its place while it fades in, over
        // 200 ms.
        TranslateAnimation trans = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // In right-to-left languages the slot enters from the right instead.
        if(UrlConfig.isRtlLanguage()){
            trans= new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        }

        AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.addAnimation(alpha);
        set.setDuration(200);
        set.setInterpolator(new LinearInterpolator());

        // Fill-after keeps the final state once the animation ends.
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 根据两个槽位的贵族背景是否显示，调整第二个槽位的上边距
                if (nobleBgViews[0].getVisibility() == VISIBLE && nobleBgViews[1].getVisibility() == VISIBLE) {
                    // The lower slot is pulled up 30 dp when both slots show the taller noble
                    // background, 15 dp when one does, and 0 otherwise. Each branch returns early
                    // when the margin already matches, which avoids a needless relayout.
                    LinearLayout.LayoutParams params = (LayoutParams) itemViews[1].getLayoutParams();
                    if (params.topMargin == ScreenUtil.dpToPx(-30)) return;
                    params.topMargin = ScreenUtil.dpToPx(-30);
                    itemViews[1].setLayoutParams(params);
                } else if (nobleBgViews[0].getVisibility() == VISIBLE || nobleBgViews[1].getVisibility() == VISIBLE) {
                    LinearLayout.LayoutParams params = (LayoutParams) itemViews[1].getLayoutParams();
                    if (params.topMargin == ScreenUtil.dpToPx(-15)) return;
                    params.topMargin = ScreenUtil.dpToPx(-15);
                    itemViews[1].setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = (LayoutParams) itemViews[1].getLayoutParams();
                    if (params.topMargin == 0) return;
                    params.topMargin = ScreenUtil.dpToPx(0);
                    itemViews[1].setLayoutParams(params);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Looping noble effects start only once the slot is in place, with the three stars
                // offset by 0, 200 and 300 ms.
                if (nobleBgViews[slot].getVisibility() == VISIBLE) {
                    startLightRotation(lightViews[slot]);
                    startBlinkAnimation(star1Views[slot], 0);
                    startBlinkAnimation(star2Views[slot], 200);
                    startBlinkAnimation(star3Views[slot], 300);
                }
                // Starts the count-up loop for this slot on the main handler.
                ThreadPoolManager.getInstance().getMainHandler().post(slotRunnables[slot]);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(set);
    }

    private void initViews() {
        // Builds both slots the same way. Each slot's inflated layout is added to this
        // LinearLayout hidden, in order, so slot 0 sits above slot 1.
        for (int i = 0; i < 2; i++) {
            // Gives the lambda below an effectively final copy of the index.
            int slot = i;

            itemViews[i] = LayoutInflater.from(context).inflate(R.layout.item_showgift, this, false);
            itemViews[i].setVisibility(GONE);
            addView(itemViews[i]);

            nobleBgViews[i]    = itemViews[i].findViewById(R.id.item_showgift_noble_bg);
            lightViews[i]      = itemViews[i].findViewById(R.id.item_showgift_light);
            star1Views[i]      = itemViews[i].findViewById(R.id.item_showgift_star1);
            star2Views[i]      = itemViews[i].findViewById(R.id.item_showgift_star2);
            star3Views[i]      = itemViews[i].findViewById(R.id.item_showgift_star3);
            showerIcons[i]     = itemViews[i].findViewById(R.id.item_showgift_showerIcon);
            showerIcons[i].setHeadBorder(1,HSingApplication.getAppColor(R.color.pure_white));
            showerIcons2[i]    = itemViews[i].findViewById(R.id.item_showgift_showerIcon2);
            nameViews[i]       = itemViews[i].findViewById(R.id.item_showgift_name);
            contentViews[i]    = itemViews[i].findViewById(R.id.item_showgift_content);
            numViews[i]        = itemViews[i].findViewById(R.id.item_showgift_num);
            giftImageViews[i]  = itemViews[i].findViewById(R.id.item_showgift_gift);
            giftLayouts[i]     = itemViews[i].findViewById(R.id.item_showgift_ll);
            treasureViews[i]   = itemViews[i].findViewById(R.id.tv_treasure);
            treasureLayouts[i] = itemViews[i].findViewById(R.id.rl_treasure);
            topLayouts[i]      = itemViews[i].findViewById(R.id.item_showgift_top);

            // One counting step. Once displayedCounts exceeds targetCounts, it clears the slot's
            // uid and session so enqueueGift stops matching it, then slides the slot out.
            // Otherwise it draws the current number, advances it and plays the pop, whose end
            // reposts this runnable.
            slotRunnables[i] = () -> {
                if (displayedCounts[slot] > targetCounts[slot]) {
                    slotUids[slot] = -1;
                    slotSessions[slot] = null;
                    slideOutGift(itemViews[slot], slot);
                } else {
                    numViews[slot].setNumText(displayedCounts[slot] + "");
                    displayedCounts[slot]++;
                    animateGiftPop(giftLayouts[slot], slot);
                }
            };
        }

        nameViews[0].setTextColor(context.getResources().getColor(R.color.pure_white));
        nameViews[1].setTextColor(context.getResources().getColor(R.color.pure_white));
        contentViews[0].setTextColor(context.getResources().getColor(R.color.pure_white));
        contentViews[1].setTextColor(context.getResources().getColor(R.color.pure_white));
        topLayouts[0].setBackgroundResource(R.drawable.shape_gradient_kroom_pk_gift3);
        topLayouts[1].setBackgroundResource(R.drawable.shape_gradient_kroom_pk_gift3);

        // Decodes the digits once here and gives the same bitmaps to both GiftNum views.
        for (int i = 0; i < 10; i++) {
            numPics[i] = BitmapFactory.decodeResource(context.getResources(), numResIds[i]);
        }
        itemViews[0].findViewById(R.id.item_showgift_x).setBackgroundResource(R.drawable.x);
        itemViews[1].findViewById(R.id.item_showgift_x).setBackgroundResource(R.drawable.x);
        for (GiftNum giftNum : numViews) {
            giftNum.setNumPics(numPics);
        }
    }

    private void bindVisibilityObserver() {
        // Applies clear-mode changes to slots already showing a gift. Turning it on hides every
        // slot not held by the local user.
        roomViewModel.getClearModelOpenLive().observe(ViewExtKt.getLifecycleOwner(this), b -> {
            if (b) {
                final int myUid = LiveRoomJNI.getMyUid();
                if (slotUids[0] != myUid) itemViews[0].setVisibility(GONE);
                if (slotUids[1] != myUid) itemViews[1].setVisibility(GONE);
            } else {
                // Turning clear mode off shows only slots holding a real sender. Slots with uid -1
                // (leaving) or 0 (never used) stay hidden.
                if (slotUids[0] > 0) itemViews[0].setVisibility(VISIBLE);
                if (slotUids[1] > 0) itemViews[1].setVisibility(VISIBLE);
            }
        });
    }

    // ==================== 退场动画 ====================
    private void slideOutGift(View view, int slot) {
        // Mirror of the slide-in: the view moves one width left, or right in RTL, and fades out
        // over 200 ms.
        TranslateAnimation trans = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        if(UrlConfig.isRtlLanguage()){
            trans = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        }

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.addAnimation(alpha);
        set.setDuration(200);
        set.setInterpolator(new LinearInterpolator());

        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Stops the endless star and light animators before the slot can be reused.
                if (nobleBgViews[slot].getVisibility() == VISIBLE) {
                    cancelNobleEffects(slot);
                }

                showerIcons[slot].setOnClickListener(null);
                showerIcons2[slot].setOnClickListener(null);
                // Resets the slot for reuse: click listeners removed, counter back to "1", then
                // setSlotBusy with true marks the slot free for the worker. The view is left
                // INVISIBLE rather than GONE, so it keeps its place in the layout.
                numViews[slot].setNumText("1");
                // 槽位变为空闲
                setSlotBusy(slot + 1, true);
                itemViews[slot].setVisibility(INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(set);
    }

    // ==================== 数字弹跳动画 ====================
    private void animateGiftPop(final View giftView, final int slot) {
        // First of three chained scales around the centre: 1.8→0.8 in 100 ms, 0.8→1.3 in 50 ms,
        // then 1.3→1.0 in 100 ms. Each one's end starts the next.
        ScaleAnimation scaleBig = new ScaleAnimation(
                1.8f, 0.8f, 1.8f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBig.setDuration(100);
        scaleBig.setInterpolator(new LinearInterpolator());
        scaleBig.setFillAfter(true);
        scaleBig.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                LiveShowGift.this.animateGiftGrow(giftView, slot);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        giftView.startAnimation(scaleBig);
    }

    private void animateGiftGrow(final View giftView, final int slot) {
        ScaleAnimation scaleUp = new ScaleAnimation(
                0.8f, 1.3f, 0.8f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(50);
        scaleUp.setInterpolator(new LinearInterpolator());
        scaleUp.setFillAfter(true);
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                LiveShowGift.this.animateGiftShrink(giftView, slot);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        giftView.startAnimation(scaleUp);
    }

    private void animateGiftShrink(final View giftView, final int slot) {
        ScaleAnimation scaleDown = new ScaleAnimation(
                1.3f, 1.0f, 1.3f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setDuration(100);
        scaleDown.setInterpolator(new LinearInterpolator());
        scaleDown.setFillAfter(true);
        scaleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // After a step the runnable has already moved displayed on by one, so displayed ==
                // target + 1 means the final number is on screen. The runnable is then delayed
                // 5000 ms or 1000 ms; if enqueueGift raises the target during that wait, counting
                // continues instead of leaving. Intermediate numbers follow each other after 150
                // ms.
                if (displayedCounts[slot] == targetCounts[slot] + 1) {
                    ThreadPoolManager.getInstance().getMainHandler().postDelayed(
                            slotRunnables[slot],
                            slotHasResource[slot] ? 5000 : 1000);
                } else {
                    ThreadPoolManager.getInstance().getMainHandler().postDelayed(
                            slotRunnables[slot], 150);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        giftView.startAnimation(scaleDown);
    }

    // ==================== 槽位空闲控制 ====================
    private synchronized void setSlotBusy(int slot, boolean free) {
        // Despite its name, the second argument is the new free flag: true frees the slot and
        // false occupies it. Slot numbers are 1-based; any other value is ignored.
        if (slot == 1) {
            slot1Free = free;
        } else if (slot == 2) {
            slot2Free = free;
        }
    }

    // ==================== 光效平移动画 ====================
    private void startLightRotation(final View view) {
        // Drives the light's start margin from 30 dp to 195 dp (30 + 165) every 1100 ms, forever.
        ValueAnimator lightTranslateAnimation = ValueAnimator.ofInt(0, 165);
        lightTranslateAnimation.setDuration(1100);
        lightTranslateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        // The evaluator also sets alpha as a side effect. Alpha fades in over the first 9.1% of
        // each cycle, is left unchanged up to 10.91%, then falls as 1 − fraction. At fraction 0.5,
        // for example, alpha is 0.5 and the value is 82.
        lightTranslateAnimation.setEvaluator((TypeEvaluator<Integer>) (fraction, startValue, endValue) -> {
            if (fraction <= 0.091) {
                view.setAlpha(fraction / 0.091f);
            } else if (fraction >= 0.1091) {
                view.setAlpha(1f - fraction);
            }
            // Start is 0, so this is simply 165 × fraction, truncated.
            return (int) ((endValue - startValue) * fraction);
        });
        lightTranslateAnimation.addUpdateListener(animation -> {
            int translateX = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The view's parent is assumed to be a RelativeLayout; the light is moved by its
            // margin, not by a translation.
            layoutParams.setMarginStart(ScreenUtil.dpToPx(30 + translateX));
            view.requestLayout();
        });
        lightTranslateAnimation.start();
        // The tag keeps the animator so cancelNobleEffects can stop it.
        view.setTag(lightTranslateAnimation);
    }

    // ==================== 星星闪烁动画 ====================
    private void startBlinkAnimation(final View view, final long delay) {
        // Runs a value from 0 to 2 and folds it into a 0→1→0 alpha every 1200 ms.
        ValueAnimator blinkAnimation = ValueAnimator.ofFloat(0f, 2f);
        blinkAnimation.setDuration(1200);
        blinkAnimation.setRepeatCount(ValueAnimator.INFINITE);
        // ValueAnimator applies a start delay only before the first cycle, so the stars stay out
        // of phase afterwards.
        blinkAnimation.setStartDelay(delay);
        blinkAnimation.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            // Values above 1 are mirrored, so 1.5 gives an alpha of 0.5.
            view.setAlpha(alpha >= 1f ? 2f - alpha : alpha);
        });
        blinkAnimation.start();
        view.setTag(blinkAnimation);
    }

    // =====================================================================
    // 入队方法：统一入 pendingQueue，由 run() 分配槽位
    // =====================================================================
    public void enqueueGift(LGiftInfo giftInfo, int lastGiftNum,
                            LRoomUserInfo sender, LRoomUserInfo receiver,
                            int isTreasure) {

        // Type 2 marks a combo gift, tracked by sender uid plus session; any other type is queued
        // directly. The count comes in as lastGiftNum and the treasure figure as isTreasure.
        if (giftInfo.getType() == 2) {
            // 查找/创建 comboEntry
            int pos = lastGiftNum;
            boolean found = false;
            ComboEntry comboEntry = null;
            // An existing tally is raised by one and gives the new position. So a third send of a
            // combo that began at 1 yields pos 3, whatever lastGiftNum says.
            synchronized (comboEntries) {
            for (ComboEntry temp : comboEntries) {
                if (temp.key.equals(sender.getUid()
                        + "_" + giftInfo.getSession())) {
                    temp.count++;
                    pos = temp.count;
                    comboEntry = temp;
                    found = true;
                    break;
                }
            }

            // A new tally starts at lastGiftNum, with displayCount 1 and its creation time, which
            // the worker uses to expire it five minutes later.
            if (!found) {
                comboEntry = new ComboEntry();
                comboEntry.count = lastGiftNum;
                comboEntry.displayCount = 1;
                comboEntry.time = System.currentTimeMillis();
                comboEntry.key = sender.getUid()
                        + "_" + giftInfo.getSession();
                comboEntries.add(0, comboEntry);
            }
            }

            // 连击礼物：在两个槽位中查找是否已有相同 uid+session 正在显示
            int activeSlot = -1;
            // Looks for a slot already showing this sender's session.
            for (int i = 0; i < 2; i++) {
                if (slotUids[i] == sender.getUid()
                        && slotSessions[i].equals(giftInfo.getSession())) {
                    activeSlot = i;
                    break;
                }
            }

            if (activeSlot >= 0) {
                // 槽位 activeSlot 正在显示同 session 连击，累加 targetCount
                targetCounts[activeSlot] = pos;
                comboEntry.displayCount = pos + 1;
            } else if (!activeSessions.contains(giftInfo.getSession())) {
                // 首次连击，入 pendingQueue 由 run() 分配槽位
                QueuedGift item = new QueuedGift();
                // First send of a combo not yet on screen or queued. If it is already queued,
                // nothing is added here; the tally grows and the handler picks up its total when
                // the item is shown.
                item.gift = giftInfo;
                item.count = lastGiftNum;
                item.treasureCount = isTreasure;
                item.sender = sender;
                // Marks the session as queued so repeat sends before display add no duplicates.
                activeSessions.add(giftInfo.getSession());
                pendingQueue.offerLast(item);
            }
            // 其他情况（已在 pending 中等待）：仅累积背景 combo 记录
        } else {
            // 非连击礼物，直接入 pendingQueue
            QueuedGift item = new QueuedGift();
            // Plain gifts always take their own queue entry and show their count once.
            item.gift = giftInfo;
            item.count = lastGiftNum;
            item.treasureCount = isTreasure;
            item.sender = sender;
            pendingQueue.offerLast(item);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The slots are freed and a fresh worker is started on every attach. The null checks cover
        // an attach before initViews has built the views.
        super.onAttachedToWindow();
        // 重置状态
        slot1Free = true;
        slot2Free = true;
        stopped = false;
        // The worker runs this view's run() method.
        worker = new Thread(this);
        worker.start();
        // 重新设置初始不可见状态
        if (itemViews[0] != null)
            itemViews[0].setVisibility(GONE);
        if (itemViews[1] != null)
            itemViews[1].setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the worker through both the flag and an interrupt, which also wakes it from a
        // queue poll or sleep, then cancels every slot's looping animators.
        stopped = true;
        worker.interrupt();
        for (int i = 0; i < 2; i++) {
            cancelNobleEffects(i);
        }
    }

    /** Cancels the slot's endless star and light animators, which are kept in the views' tags. */
    private void cancelNobleEffects(int slot) {
        // Only startLightRotation and startBlinkAnimation set these tags, so the cast holds.
        // Clearing the tag makes repeat calls harmless.
        for (View v : new View[]{star1Views[slot], star2Views[slot], star3Views[slot], lightViews[slot]}) {
            if (v != null && v.getTag() != null) {
                ((ValueAnimator) v.getTag()).cancel();
                v.setTag(null);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views must exist before the observer can change their visibility.
        initViews();
        bindVisibilityObserver();
    }

    // ==================== 后台 run 线程 ====================
    @Override
    public void run() {
        // Loops until detach sets stopped or the thread is interrupted.
        while (!stopped && !Thread.currentThread().isInterrupted()) {
            try {
                long now = System.currentTimeMillis();

                // 1. 每 60 秒清理过期连击记录（超过 5 分钟）
                if (now - lastCleanupTime >= 60000) {
                    // lastCleanupTime starts at 0, so the first pass prunes at once. Later passes
                    // run at most every 60 s and drop tallies created 300 s or more ago; time is
                    // never refreshed, so age counts from a combo's first send.
                    lastCleanupTime = now;
                    synchronized (comboEntries) {
                    // Stale entries are gathered from a copy and then removed in one call, all
                    // under the list's lock.
                    ArrayList<ComboEntry> entries = (ArrayList<ComboEntry>) comboEntries.clone();
                    ArrayList<ComboEntry> temp = new ArrayList<>();
                    for (int i = entries.size() - 1; i >= 0; i--) {
                        ComboEntry item = entries.get(i);
                        if (now - item.time >= 300000) {
                            temp.add(item);
                        }
                    }
                    comboEntries.removeAll(temp);
                    entries.clear();
                    temp.clear();
                    }
                }

                // 2. 查找空闲槽位
                int freeSlot = getFreeSlot();
                // Waits for a gift only when a slot is free. The 1 s timeout brings the loop back
                // to check the stop flag and the cleanup timer.
                if (freeSlot > 0) {
                    QueuedGift item = pendingQueue.pollFirst(1000, TimeUnit.MILLISECONDS);
                    if (item == null) continue;  // 队列为空，超时返回
                    // The slot is marked busy before the message is sent, so the next pass cannot
                    // hand out the same slot while the handler is still filling it.
                    setSlotBusy(freeSlot, false);
                    Message message = Message.obtain();
                    message.arg1 = freeSlot;
                    message.obj = item;
                    handler.sendMessage(message);
                } else {
                    // With both slots busy, the worker checks again every 50 ms.
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so the loop condition ends the thread.
                Thread.currentThread().interrupt();
            }
        }

        // 清理 Handler 回调
        handler.removeCallbacksAndMessages(null);

        // 清理状态
        synchronized (comboEntries) {
            // After the loop ends, pending handler messages are dropped, and combo tallies,
            // queued-session marks and waiting gifts are cleared, so a later attach starts empty.
            comboEntries.clear();
        }
        activeSessions.clear();
        pendingQueue.clear();
    }

    /**
     * One waiting gift: its sender, starting count and treasure figure, carried from enqueueGift
     * to the handler.
     */
    private static class QueuedGift {
        public LRoomUserInfo sender;
        public int count;
        public LGiftInfo gift;
        public int treasureCount;
    }

    /**
     * Running tally for one sender's combo session; the key is "uid_session" and count is the
     * highest position reached.
     */
    private static class ComboEntry {
        public String key;
        /**
         * Creation time in milliseconds, used only by the worker's five-minute expiry.
         */
        public long time;
        public int count;
        public int displayCount;  // 当前连击中展示到第几个礼物数（表示肉眼可见的数字）
    }
}
