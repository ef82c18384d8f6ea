/*
 * Shows incoming gift notifications in two stacked slots, each counting up a gift's number with a
 * bounce and then sliding out. Callers queue gifts through addGift or enqueueGift, and a
 * background worker thread started on attach polls that queue every 30 ms. When a slot is free it
 * hands the entry to the handler, which fills the slot's views on the handler's thread and plays
 * the enter animation. From then on a per-slot ticker, the bounce animations and the exit
 * animation pass control to one another until the exit frees the slot. Combo gifts share
 * per-sender-and-session records so that repeats raise the count of a visible or queued
 * notification instead of adding a new one. The queue, combo records and pending-session list are
 * shared between threads and are guarded by the view's own lock.
 */
package com.quavovo.hsing.views;

import JNI.pack.RoomRouter;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomExitHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each per-slot array below has two elements, and index 0 or 1 is the 1-based slot number minus
 * one.
 */
public class ShowGift extends LinearLayout implements Runnable {

	/**
	 * Free flags for slots 1 and 2. The worker clears them before dispatching, and the exit
	 * animation sets them again. Both are reset on attach.
	 */
	private boolean slot1Ready = true;
	private boolean slot2Ready = true;
	/**
	 * Per slot, the next number the ticker will display. Once it passes the matching target, the
	 * ticker plays the exit animation.
	 */
	private int[] currentCounts = new int[2];
	/**
	 * Per slot, the last number to display. enqueueGift can raise it while the slot is still
	 * counting.
	 */
	private int[] targetCounts = new int[2];
	/**
	 * Per-slot runnables built in initItems. Each run shows one number or starts the exit.
	 */
	private Runnable[] tickers = new Runnable[2];
	/**
	 * Entries waiting for a slot. Priority entries go to the front, and the worker always takes
	 * element 0.
	 */
	private ArrayList<GiftEntry> pendingGifts = new ArrayList<>();
	/**
	 * Only the thread referenced here keeps looping in run.
	 */
	private volatile Thread worker;
	private volatile boolean stopped = false;
	private ImageView[] nobleBgs = new ImageView[2];
	private ImageView[] lightImages = new ImageView[2];
	private ImageView[] star1Views = new ImageView[2];
	private ImageView[] star2Views = new ImageView[2];
	private ImageView[] star3Views = new ImageView[2];
	private HeadPortraitView[] senderAvatars = new HeadPortraitView[2];
	private HeadPortraitView[] receiverAvatars = new HeadPortraitView[2];
	/**
	 * When true, nextSlot prefers slot 1; otherwise it prefers slot 2.
	 */
	private boolean orderPriority;
	private int style;
	private HSingTextXView[] treasureTexts = new HSingTextXView[2];
	private RelativeLayout[] treasureLayouts = new RelativeLayout[2];
	private TextView[] nameViews = new TextView[2];
	private TextView[] contentViews = new TextView[2];
	private GiftNum[] numViews = new GiftNum[2];
	private ImageView[] giftImages = new ImageView[2];
	private LinearLayout[] bodyLayouts = new LinearLayout[2];
	private LinearLayout[] topLayouts = new LinearLayout[2];
	/**
	 * Combo counts keyed by sender uid and gift session, with the newest record at the front.
	 */
	private ArrayList<ComboRecord> comboRecords = new ArrayList<>();
	/**
	 * Sessions of combo gifts queued but not yet shown, so a repeat of the same session adds no
	 * second entry.
	 */
	private List<String> pendingSessions = new ArrayList<>();
	/**
	 * Sender and session of the gift a slot shows. enqueueGift matches on both to raise that
	 * slot's target.
	 */
	private int[] senderIds = new int[2];
	private String[] sessions = new String[2];
	/**
	 * Per slot: whether the gift has a non-empty resource URL. This selects the long final pause
	 * over the 1000 ms default.
	 */
	private boolean[] hasResourceUrl = new boolean[2];
	private boolean[] isGlobal = new boolean[2];
	/**
	 * Per slot: the gift's number, which multiplies the 5000 ms final pause when the gift is
	 * global.
	 */
	private int[] globalMultipliers = new int[2];
	private View[] itemViews = new View[2];
	private Context context;
	/**
	 * Digit images handed to each GiftNum. setStyle fills them for styles 0 to 3, and the elements
	 * stay null until then.
	 */
	public Bitmap[] digitBitmaps = new Bitmap[10];
	/**
	 * Combo state for one key "uid_session": count is the highest combo count reached, nextCount
	 * the first number a newly shown slot should display, and timestamp the creation time used for
	 * expiry.
	 */
	class ComboRecord {
		public String key;
		public int count;
		public int nextCount;
		public long timestamp;
	}
	/**
	 * Worker loop iterations, used to run the expiry sweep every 10000 iterations.
	 */
	private int tickCount = 0;
	/**
	 * Digit drawables indexed by digit value, used for styles 1, 2 and 3. radioNumberIcons below
	 * serves style 0.
	 */
	public static int[] numberIcons = {
		R.drawable.num_0,
		R.drawable.num_1,
		R.drawable.num_2,
		R.drawable.num_3,
		R.drawable.num_4,
		R.drawable.num_5,
		R.drawable.num_6,
		R.drawable.num_7,
		R.drawable.num_8,
		R.drawable.num_9
	};
	public static int[] radioNumberIcons = {
		R.drawable.radio_num_0,
		R.drawable.radio_num_1,
		R.drawable.radio_num_2,
		R.drawable.radio_num_3,
		R.drawable.radio_num_4,
		R.drawable.radio_num_5,
		R.drawable.radio_num_6,
		R.drawable.radio_num_7,
		R.drawable.radio_num_8,
		R.drawable.radio_num_9
	};
    /**
     * Only stores the context. The slot views are built later in onFinishInflate.
     */
    public ShowGift(Context context, AttributeSet attrs) {
       super(context, attrs);
        this.context=context;
    }
    // Slots are numbered 1 and 2; 0 means no slot is free
    private int nextSlot() {
        // Takes no lock itself, so callers read the flags inside the synchronized worker block.
        if (orderPriority) {
            if (slot1Ready) return 1;
            if (slot2Ready) return 2;
        } else {
            if (slot2Ready) return 2;
            if (slot1Ready) return 1;
        }
        return 0;
    }

    /**
     * Slides the slot in from one parent width off-screen while fading in over 200 ms. When the
     * slide ends, it starts the noble effects if shown and posts the slot's ticker, which starts
     * the count.
     */
    private void playEnterAnimation(View slot, final int index) {
        Animation translateAnim = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, -1.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        // In right-to-left layouts the slot enters from the right side instead.
        if (UrlConfig.isRtlLanguage()) {
            translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(translateAnim);
        animSet.addAnimation(alphaAnim);
        animSet.setDuration(200L);
        animSet.setInterpolator(new LinearInterpolator());
        // Fill-after keeps the slot at its end position and full alpha once the animation
        // finishes.
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            // Before either slot moves, the second item's top margin is set by how many noble
            // backgrounds are visible: both gives -30 dp, none gives 0, and exactly one gives -15
            // dp.
            @Override
            public void onAnimationStart(Animation arg0) {
                // Pull the second item up depending on how many noble backgrounds are shown
                if (nobleBgs[0].getVisibility() == View.VISIBLE && 
                        nobleBgs[1].getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemViews[1].getLayoutParams();
                    // Returning early when the margin already matches avoids a needless
                    // setLayoutParams and relayout.
                    if (params.topMargin == ScreenUtil.dpToPx(-30.0f)) {
                        return;
                    }
                    params.topMargin = ScreenUtil.dpToPx(-30.0f);
                    itemViews[1].setLayoutParams(params);
                } else if (nobleBgs[0].getVisibility() != View.VISIBLE && 
                        nobleBgs[1].getVisibility() != View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemViews[1].getLayoutParams();
                    if (params.topMargin == 0) {
                        return;
                    }
                    params.topMargin = ScreenUtil.dpToPx(0.0f);
                    itemViews[1].setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) itemViews[1].getLayoutParams();
                    if (params2.topMargin == ScreenUtil.dpToPx(-15.0f)) {
                        return;
                    }
                    params2.topMargin = ScreenUtil.dpToPx(-15.0f);
                    itemViews[1].setLayoutParams(params2);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The star and light animators run only while the noble background shows.
                // cancelNobleEffects stops them again on exit or detach.
                if (nobleBgs[index].getVisibility() == View.VISIBLE) {
                    startSlideAnimation(lightImages[index]);
                    startAlphaPulse(star1Views[index], 0L);
                    startAlphaPulse(star2Views[index], 200L);
                    startAlphaPulse(star3Views[index], 300L);
                }
                // Starts the first tick. The bounce chain then keeps re-posting the ticker.
                ThreadPoolManager.getInstance().getMainHandler().post(tickers[index]);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
        });
        slot.startAnimation(animSet);
    }
    /**
     * Builds the two slot views once after inflation, caches their children, and creates one
     * ticker per slot. setStyle and the handler rely on these arrays being filled.
     */
    private void initItems() {
        // Clears the XML children so that only the two inflated items remain, in order.
        this.removeAllViews();
        for (int i = 0; i < 2; i++) {
            itemViews[i] = LayoutInflater.from(context).inflate(R.layout.item_showgift, this, false);
            // Items start hidden and become visible only when the handler assigns them a gift.
            itemViews[i].setVisibility(View.GONE);
            addView(itemViews[i]);
            nobleBgs[i] = itemViews[i].findViewById(R.id.item_showgift_noble_bg);
            lightImages[i] = itemViews[i].findViewById(R.id.item_showgift_light);
            star1Views[i] = itemViews[i].findViewById(R.id.item_showgift_star1);
            star2Views[i] = itemViews[i].findViewById(R.id.item_showgift_star2);
            star3Views[i] = itemViews[i].findViewById(R.id.item_showgift_star3);
            senderAvatars[i] = itemViews[i].findViewById(R.id.item_showgift_showerIcon);
            senderAvatars[i].setHeadBorder(1.0f, HSingApplication.getAppColor(R.color.pure_white));
            receiverAvatars[i] = itemViews[i].findViewById(R.id.item_showgift_showerIcon2);
            nameViews[i] = itemViews[i].findViewById(R.id.item_showgift_name);
            treasureTexts[i] = itemViews[i].findViewById(R.id.tv_treasure);
            treasureLayouts[i] = itemViews[i].findViewById(R.id.rl_treasure);
            contentViews[i] = itemViews[i].findViewById(R.id.item_showgift_content);
            numViews[i] = itemViews[i].findViewById(R.id.item_showgift_num);
            giftImages[i] = itemViews[i].findViewById(R.id.item_showgift_gift);
            bodyLayouts[i] = itemViews[i].findViewById(R.id.item_showgift_ll);
            topLayouts[i] = itemViews[i].findViewById(R.id.item_showgift_top);
            // A final copy of the loop index, captured by the ticker.
            final int index = i;
            tickers[i] = new Runnable() {
                @Override
                public void run() {
                    // Example for a non-combo gift of number 5: target is 5 and current is 5, so
                    // the first run shows "5" and sets current to 6. After the long pause the next
                    // run finds 6 > 5 and exits.
                    if (currentCounts[index] > targetCounts[index]) {
                        // Clearing the sender and session stops later combos from raising this
                        // slot's target while it leaves.
                        senderIds[index] = -1;
                        sessions[index] = null;
                        playExitAnimation(itemViews[index], index);
                    } else {
                        // Shows the current number, advances it, and starts the shrink, grow and
                        // restore bounce that schedules the next tick.
                        numViews[index].setNumText(currentCounts[index] + "");
                        currentCounts[index]++;
                        shrinkGift(bodyLayouts[index], index);
                    }
                }
            };
        }
    }
    /**
     * Mirror of the enter animation: slides one parent width out while fading out over 200 ms.
     * Only at its end is the slot reset and marked free.
     */
    private void playExitAnimation(View slot, final int index) {
        Animation translateAnim = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, -1.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        if (UrlConfig.isRtlLanguage()) {
            translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(translateAnim);
        animSet.addAnimation(alphaAnim);
        animSet.setDuration(200L);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Stops the endless star and light animators before the slot can be reused for a
                // non-noble sender.
                if (nobleBgs[index].getVisibility() == View.VISIBLE) {
                    cancelNobleEffects(index);
                }
                senderAvatars[index].setOnClickListener(null);
                receiverAvatars[index].setOnClickListener(null);
                // Resets the number view so that a reused slot does not briefly show the old
                // count.
                numViews[index].setNumText("1");
                // Slot numbers are 1-based, hence index + 1. From here the worker may dispatch the
                // next gift to this slot.
                setSlotReady(index + 1, true);
                // INVISIBLE rather than GONE keeps the slot's space, so the other slot does not
                // shift.
                itemViews[index].setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
        });
        slot.startAnimation(animSet);
    }
    /**
     * First bounce step: scales the gift row from 1.8 down to 0.8 around its centre in 100 ms,
     * then chains to growGift.
     */
    private void shrinkGift(final View giftView, final int index) {
        Animation scaleAnim = new ScaleAnimation(1.8f, 0.8f, 1.8f, 0.8f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(100L);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                growGift(giftView, index);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
        });
        giftView.startAnimation(scaleAnim);
    }
    /**
     * Second bounce step: scales from 0.8 up to 1.3 in 50 ms, then chains to restoreGift.
     */
    private void growGift(final View giftView, final int index) {
        Animation scaleAnim = new ScaleAnimation(0.8f, 1.3f, 0.8f, 1.3f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(50L);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                restoreGift(giftView, index);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
        });
        giftView.startAnimation(scaleAnim);
    }
    /**
     * Last bounce step: settles the row from 1.3 back to 1.0 in 100 ms, then decides how long to
     * wait before the next tick.
     */
    private void restoreGift(final View giftView, final int index) {
        Animation scaleAnim = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(100L);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The ticker increments after showing, so current equals target + 1 exactly when
                // the target number is on screen and the slot should pause before leaving.
                if (currentCounts[index] == targetCounts[index] + 1) {
                    // Example: a global gift with number 3 and a resource URL waits 3 × 5000 =
                    // 15000 ms, a non-global one with a URL waits 5000 ms, and any gift without a
                    // URL waits 1000 ms.
                    int delay = 5000;
                    if (isGlobal[index]) {
                        delay = globalMultipliers[index] * 5000;
                    }
                    ThreadPoolManager.getInstance().getMainHandler().postDelayed(tickers[index], hasResourceUrl[index] ? (long) delay : 1000L);
                } else {
                    // Intermediate numbers advance every 150 ms after the bounce. A combo that
                    // raised the target during the final pause therefore continues from the next
                    // number.
                    ThreadPoolManager.getInstance().getMainHandler().postDelayed(tickers[index], 150L);
                }
            }
            @Override
            public void onAnimationRepeat(Animation arg0) { }
        });
        giftView.startAnimation(scaleAnim);
    }
    /**
     * Synchronized so that the main-thread exit and the worker thread do not race on the flags.
     * The worker already holds the same lock when it calls this, which Java allows.
     */
    private synchronized void setSlotReady(int slot, boolean ready) {
        if (slot == 1) {
            slot1Ready = ready;
        }
        if (slot == 2) {
            slot2Ready = ready;
        }
    }
    
	/**
	 * Applies one of the colour and background themes to both slots and loads the matching digit
	 * images. It needs the views from initItems, and styles other than 0 to 3 change only the
	 * stored value.
	 */
	public void setStyle(int style) {
    	this.style = style;
    	switch(style)
    	{
    	case 0:
    		topLayouts[0].setBackgroundResource(R.drawable.shape_gradient_kroom_radio_gift);
    		topLayouts[1].setBackgroundResource(R.drawable.shape_gradient_kroom_radio_gift);
    		// Style 0 uses the radio digit set. Styles 1 to 3 use numberIcons.
    		for(int i=0; i<10; i++){
    			digitBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), radioNumberIcons[i]);
    		}
    		itemViews[0].findViewById(R.id.item_showgift_x).setBackgroundResource(R.drawable.radio_x);
            itemViews[1].findViewById(R.id.item_showgift_x).setBackgroundResource(R.drawable.radio_x);
    		break;
    	case 1:
            nameViews[0].setTextColor(context.getResources().getColor(R.color.white));
            nameViews[1].setTextColor(context.getResources().getColor(R.color.white));
            contentViews[0].setTextColor(context.getResources().getColor(R.color.yellow));
            contentViews[1].setTextColor(context.getResources().getColor(R.color.yellow));
    		topLayouts[0].setBackgroundResource(R.drawable.shape_gradient_kroom_pk_gift);
    		topLayouts[1].setBackgroundResource(R.drawable.shape_gradient_kroom_pk_gift);
    		for(int i=0; i<10; i++){
    			digitBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), numberIcons[i]);
    		}
    		itemViews[0].findViewById(R.id.item_showgift_x).setBackgroundResource(R.drawable.x);
            itemViews[1].findViewById(R.id.item_showgift_x).setBackgroundResource(R.drawable.x);
    		break;
    	case 2:
    	case 3:
            nameViews[0].setTextColor(context.getResources().getColor(R.color.pure_white));
            nameViews[1].setTextColor(context.getResources().getColor(R.color.pure_white));
            contentViews[0].setTextColor(context.getResources().getColor(R.color.pure_white));
            contentViews[1].setTextColor(context.getResources().getColor(R.color.pure_white));
    		topLayouts[0].setBackgroundResource(R.drawable.shape_gradient_kroom_pk_gift3);
    		topLayouts[1].setBackgroundResource(R.drawable.shape_gradient_kroom_pk_gift3);
    		for(int i=0; i<10; i++){
    			digitBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), numberIcons[i]);
    		}
            itemViews[0].findViewById(R.id.item_showgift_x).setBackgroundResource(R.drawable.x);
            itemViews[1].findViewById(R.id.item_showgift_x).setBackgroundResource(R.drawable.x);
    		break;
    	}
    	// Each number view receives the same bitmap array, so both slots draw identical digits.
    	for(GiftNum nv:numViews) {
    		nv.setNumPics(digitBitmaps);
    	}
    }
    
    public int getStyle() {
    	return style;
    }
    /**
     * Queues a gift with mic mode 0, the single-receiver wording.
     */
    public void addGift(GiftBean gift, int count, KRoomUserInfo sender, KRoomUserInfo receiver, boolean isCombo, boolean isPriority) {
        enqueueGift(gift, count, sender, receiver, isCombo, isPriority, 0);
    }
    /**
     * Synchronized with the worker and the handler because it changes the queue, combo records and
     * pending sessions. Each call on the non-combo path adds exactly one entry.
     */
    public synchronized void enqueueGift(GiftBean gift, int count, KRoomUserInfo sender, KRoomUserInfo receiver, boolean isCombo, boolean isPriority, int multiMic) {
        // The isCombo argument is stored as the gift's global flag, which the handler later uses
        // to lengthen the final pause.
        gift.setGlobalGift(isCombo);
        // Type 2 gifts are combos and are merged by sender uid and session instead of always
        // adding an entry.
        if (gift.getType() == 2) {
            // True when an entry for this session is already queued, in which case the record
            // update below is enough.
            boolean alreadyPending = pendingSessions.contains(gift.getSession());
            int finalCount = 1;
            boolean found = false;
            ComboRecord record = null;
            for (ComboRecord rec : comboRecords) {
                // The key is built as "uid_session". Example: uid 42 and session "s" give "42_s".
                if (rec.key.equals(sender.getUid() + "_" + gift.getSession())) {
                    // A repeat combo raises the stored count by one and ignores the count
                    // argument.
                    finalCount = rec.count + 1;
                    rec.count = finalCount;
                    found = true;
                    record = rec;
                    break;
                }
            }
            // A first-seen combo is recorded with the caller's count and starts displaying from 1.
            if (!found) {
                record = new ComboRecord();
                record.count = count;
                record.nextCount = 1;
                gift.getLucky_award();
                record.timestamp = System.currentTimeMillis();
                record.key = sender.getUid() + "_" + gift.getSession();
                comboRecords.add(0, record);
            }
            // A slot already showing this combo just raises its target count
            for (int i = 0; i < 2; i++) {
                // When a slot currently shows this sender's session, its target jumps to the new
                // count and the record's next number follows it. For example, while count 1 is
                // paused, a second combo sets the target to 2, so the following tick shows 2.
                if (senderIds[i] == sender.getUid() && gift.getSession().equals(sessions[i])) {
                    targetCounts[i] = finalCount;
                    record.nextCount = targetCounts[i] + 1;
                    alreadyPending = true;
                    break;
                }
            }
            // Only a combo neither queued nor on screen gets a new entry. Its session is recorded
            // until the handler shows it.
            if (!alreadyPending) {
                GiftEntry entry = new GiftEntry();
                entry.gift = gift;
                entry.number = count;
                entry.count = gift.getLucky_award();
                entry.sender = sender;
                entry.receiver = receiver;
                entry.micMode = multiMic;
                pendingSessions.add(gift.getSession());
                // Priority entries jump the queue and are the next ones dispatched.
                if (isPriority) {
                    pendingGifts.add(0, entry);
                } else {
                    pendingGifts.add(entry);
                }
            }
        } else {
            // Non-combo gifts always get their own entry, even when they repeat.
            GiftEntry entry = new GiftEntry();
            entry.gift = gift;
            entry.number = count;
            entry.count = gift.getLucky_award();
            entry.sender = sender;
            entry.receiver = receiver;
            entry.micMode = multiMic;
            if (isPriority) {
                pendingGifts.add(0, entry);
            } else {
                pendingGifts.add(entry);
            }
        }
    }
    /**
     * Reads the size under the same lock that enqueueGift and the worker use.
     */
    public synchronized int getQueueSize() {
        return pendingGifts.size();
    }
    /**
     * Re-arms both slots and the worker each time the view joins a window, and hides any slot left
     * over from a previous attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        slot1Ready = true;
        slot2Ready = true;
        stopped = false;
        // A new worker thread is started on every attach. The previous one leaves its loop once
        // worker no longer names it.
        worker = new Thread(this);
        worker.start();
        // The null checks cover an attach before onFinishInflate has built the items.
        if (itemViews[0] != null) {
            itemViews[0].setVisibility(View.GONE);
        }
        if (itemViews[1] != null) {
            itemViews[1].setVisibility(View.GONE);
        }
    }
    /**
     * One queued notification. number is the display count, count the lucky award shown in the
     * treasure badge, and micMode picks the multi-mic wording.
     */
    class GiftEntry {
        public GiftBean gift;
        public int number;
        public int count;
        public KRoomUserInfo sender;
        public KRoomUserInfo receiver;
        public int micMode;
    }
    /**
     * Stops further dispatch and drops all queued and combo state. A later attach starts with
     * empty queues.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Discards messages that the worker sent but the handler has not yet processed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Makes the worker leave its loop on its next check.
        stopped = true;
        for (int i = 0; i < 2; i++) {
            cancelNobleEffects(i);
        }
        // The same lock as the worker and enqueueGift, so no other thread sees the lists half
        // cleared.
        synchronized (this) {
            pendingGifts.clear();
            comboRecords.clear();
            pendingSessions.clear();
        }
    }
    /** Cancels the slot's endless star and light animators, which are kept in the views' tags. */
    private void cancelNobleEffects(int index) {
        for (View v : new View[]{star1Views[index], star2Views[index], star3Views[index], lightImages[index]}) {
            if (v != null && v.getTag() instanceof ValueAnimator) {
                ((ValueAnimator) v.getTag()).cancel();
                v.setTag(null);
            }
        }
    }
    /**
     * The slots are built here, after XML inflation, because initItems adds children to this
     * layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItems();
    }
    /**
     * Worker loop: each pass dispatches at most one gift under the lock, then sleeps for 30 ms.
     */
    @Override
    public void run() {
        while (true) {
            // Leaving when this thread is no longer the current worker lets an older thread from a
            // previous attach end by itself.
            if (stopped || worker != Thread.currentThread()) {
                break;
            }
            synchronized (this) {
                if (!pendingGifts.isEmpty()) {
                    // With no free slot, the gift stays at the head of the queue until an exit
                    // animation frees one.
                    int slot = nextSlot();
                    if (slot != 0) {
                        // The slot is marked busy before the message is sent, so the next pass
                        // cannot give the same slot to another gift.
                        setSlotReady(slot, false);
                        Message msg = Message.obtain();
                        msg.arg1 = slot;
                        msg.obj = pendingGifts.remove(0);
                        // The handler fills the slot on its own thread, because the worker may not
                        // touch views.
                        handler.sendMessage(msg);
                    }
                }
            }
            try {
                // An interrupt only logs and the loop continues. Exit depends on the stopped flag
                // and the worker check.
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            tickCount++;
            // Periodically drop combo records older than five minutes
            if (tickCount % 10000 == 0) {
                synchronized (this) {
                    long now = System.currentTimeMillis();
                    // Iterates a copy and removes the expired records afterwards, so the list is
                    // not changed while it is being walked.
                    ArrayList<ComboRecord> snapshot = (ArrayList<ComboRecord>) comboRecords.clone();
                    ArrayList<ComboRecord> expired = new ArrayList<>();
                    for (int j = snapshot.size() - 1; j >= 0; j--) {
                        ComboRecord rec = snapshot.get(j);
                        if (now - rec.timestamp >= 300000L) {
                            expired.add(rec);
                        }
                    }
                    comboRecords.removeAll(expired);
                    snapshot.clear();
                    expired.clear();
                }
            }
        }
    }
    /**
     * Created with the default constructor, so it runs on the looper of the thread that
     * constructed the view. Each message carries a 1-based slot number in arg1 and a GiftEntry in
     * obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Converts the slot number from the message into an array index.
            final int index = msg.arg1 - 1;
            final GiftEntry entry = (GiftEntry) msg.obj;
            // The lucky award count shows in the treasure badge only when it is positive.
            if (entry.count > 0) {
                treasureTexts[index].setText(entry.count + "");
                treasureLayouts[index].setVisibility(View.VISIBLE);
            } else {
                treasureLayouts[index].setVisibility(View.GONE);
            }
            // Senders with a noble type above 200 get the noble layout: the plain background is
            // removed, the second avatar is shown, and the noble background, stars and light are
            // made visible. Their animators start only after the enter animation.
            if (entry.sender.getPropers().getIs_noble() && Integer.parseInt(entry.sender.getPropers().getNb_type()) > 200) {
                if (style == 2 || style == 3) {
                    nameViews[index].setTextColor(context.getResources().getColor(R.color.pure_white));
                    contentViews[index].setTextColor(context.getResources().getColor(R.color.pure_white));
                }
                topLayouts[index].setBackground(null);
                senderAvatars[index].setVisibility(View.GONE);
                receiverAvatars[index].setVisibility(View.VISIBLE);
                receiverAvatars[index].setUserInfoFromKRoom(entry.sender);
                // The drawable is looked up by name, "bg_gift_noble_" followed by the noble type
                // string.
                nobleBgs[index].setBackgroundResource(getResources().getIdentifier("bg_gift_noble_" + entry.sender.getPropers().getNb_type(), "drawable", HSingApplication.getInstance().getPackageName()));
                nobleBgs[index].setVisibility(View.VISIBLE);
                star1Views[index].setVisibility(View.VISIBLE);
                star2Views[index].setVisibility(View.VISIBLE);
                star3Views[index].setVisibility(View.VISIBLE);
                lightImages[index].setVisibility(View.VISIBLE);
            } else {
                // In the non-noble branch the default background is set first, and styles 2 and 3
                // then replace it with their own.
                topLayouts[index].setBackgroundResource(R.drawable.shape_gradient_kroom_pk_gift);
                if (style == 2 || style == 3) {
                    nameViews[index].setTextColor(context.getResources().getColor(R.color.pure_white));
                    contentViews[index].setTextColor(context.getResources().getColor(R.color.pure_white));
                    topLayouts[index].setBackgroundResource(R.drawable.shape_gradient_kroom_pk_gift3);
                }
                senderAvatars[index].setVisibility(View.VISIBLE);
                receiverAvatars[index].setVisibility(View.GONE);
                nobleBgs[index].setVisibility(View.GONE);
                star1Views[index].setVisibility(View.GONE);
                star2Views[index].setVisibility(View.GONE);
                star3Views[index].setVisibility(View.GONE);
                lightImages[index].setVisibility(View.GONE);
            }
            // Visibility changes above alter the item heights, so a new layout pass is requested.
            requestLayout();
            // A null or empty resource URL gives the short 1000 ms final pause.
            hasResourceUrl[index] = entry.gift.getResource_url() != null && !"".equals(entry.gift.getResource_url());
            if (entry.gift.isGlobalGift()) {
                isGlobal[index] = true;
                globalMultipliers[index] = entry.number;
            } else {
                isGlobal[index] = false;
            }
            // Recording the session and sender lets enqueueGift find this slot and raise its
            // target while the slot is visible.
            sessions[index] = entry.gift.getSession();
            senderIds[index] = entry.sender.getUid();
            itemViews[index].setVisibility(View.VISIBLE);
            // Non-combo gifts count from number to number, so they show a single value.
            targetCounts[index] = entry.number;
            currentCounts[index] = targetCounts[index];
            // For combos the record overrides both numbers, under the view lock because
            // enqueueGift changes the same records. Example: a first combo of count 1 that
            // repeated once while queued has count 2 and nextCount 1, so the slot counts 1 then 2,
            // and nextCount becomes 3.
            if (entry.gift.getType() == 2) {
              synchronized (ShowGift.this) {
                for (ComboRecord rec : comboRecords) {
                    if (rec.key.equals(entry.sender.getUid() + "_" + entry.gift.getSession())) {
                        currentCounts[index] = rec.nextCount;
                        targetCounts[index] = rec.count;
                        rec.nextCount = targetCounts[index] + 1;
                    }
                }
                // Once the combo is on screen it is no longer pending, so new repeats update this
                // slot through its session.
                pendingSessions.remove(entry.gift.getSession());
              }
            }
            nameViews[index].setText(entry.sender.getNick());
            // The description is picked by the first matching case: style 3, then radio rooms,
            // then a waiting exit, then mic modes 1 and 2, then the default "to receiver gift"
            // text.
            if (style == 3) {
                contentViews[index].setText(ResourceHelper.getInstance().getString(R.string.post_gift) + entry.gift.getName());
            } else if (KRoomHandler.getInstance().getCurrentRoom() != null && KRoomHandler.getInstance().getCurrentRoom().isRadio()) {
                // In radio rooms a gift to the current mic user is described with the anchor
                // string instead of the receiver's name.
                if (KRoomHandler.getInstance().getMicUserInfo() != null && KRoomHandler.getInstance().getMicUserInfo().getUid() == entry.receiver.getUid()) {
                    contentViews[index].setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.send_gift_to_s), ResourceHelper.getInstance().getString(R.string.anchor)));
                } else {
                    contentViews[index].setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.send_gift_to_s), entry.receiver.getName()));
                }
            } else if (RoomExitHelper.getInstance().isWaiting()) {
                contentViews[index].setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.send_gift_to_s), entry.receiver.getName()));
            } else if (entry.micMode == 1) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(ResourceHelper.getInstance().getString(R.string.send_gift_multi_mic));
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not take the color.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFDA97")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentViews[index].setText(builder);
            } else if (entry.micMode == 2) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(ResourceHelper.getInstance().getString(R.string.send_gift_all_mic));
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFDA97")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentViews[index].setText(builder);
            } else {
                // The receiver is named with the host string when the gift module reports it as
                // host.
                String receiverName = RoomModuleHub.getGiftModule().isHost(entry.receiver.getUid()) ? ResourceHelper.getInstance().getString(R.string.kroom_host) : entry.receiver.getName();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(ResourceHelper.getInstance().getString(R.string.send_to2));
                builder.append(" ");
                // Only the receiver name is coloured. The span runs from just after the leading
                // text and space to the end of the name.
                int nameColorStart = builder.length();
                builder.append(receiverName);
                int nameColorEnd = builder.length();
                builder.append(" ");
                builder.append(entry.gift.getName());
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFDA97")), nameColorStart, nameColorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentViews[index].setText(builder);
            }
            // Both avatars show the sender. Only one of them is visible, depending on the noble
            // branch above.
            senderAvatars[index].setUserInfoFromKRoom(entry.sender);
            receiverAvatars[index].setUserInfoFromKRoom(entry.sender);
            ImageLoader.getInstance().showUrlWith(giftImages[index], entry.gift.getUrl(), ImageDefaults.giftPlaceholderOptions);
            // These listeners are cleared again when the exit animation ends. In style 3 tapping
            // an avatar does nothing.
            senderAvatars[index].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (style != 3) {
                        KRoomDialogManager.getInstance().openUserProfile(RoomRouter.getUserInfo(entry.sender.getUid()));
                    }
                }
            });
            receiverAvatars[index].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (style != 3) {
                        KRoomDialogManager.getInstance().openUserProfile(RoomRouter.getUserInfo(entry.sender.getUid()));
                    }
                }
            });
            // Starts the slide-in. Its end posts the ticker that starts the count.
            playEnterAnimation(itemViews[index], index);
        }
    };
    /**
     * Takes effect on the worker's next dispatch.
     */
    public void setOrderPriority(boolean priority) {
        this.orderPriority = priority;
    }
    /**
     * Sweeps the light image across the slot without end. The animator is stored in the view's tag
     * so that cancelNobleEffects can stop it.
     */
    private void startSlideAnimation(final View lightView) {
        // Each 1100 ms cycle animates the value from 0 to 165, which becomes a start margin from
        // 30 dp to 195 dp.
        ValueAnimator animator = ValueAnimator.ofInt(0, 165);
        animator.setDuration(1100L);
        animator.setRepeatCount(-1);
        animator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // The evaluator also sets alpha: a fade-in over the first 9.1% of the cycle, no
                // change up to 10.91%, then 1 − fraction. Example: at fraction 0.5 alpha is 0.5
                // and the value is 82.
                if (fraction <= 0.091) {
                    lightView.setAlpha(fraction / 0.091f);
                } else if (fraction >= 0.1091) {
                    lightView.setAlpha(1.0f - fraction);
                }
                // A linear interpolation between the start and end values, truncated to an int.
                float delta = endValue - startValue;
                return (int) (delta * fraction);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lightView.getLayoutParams();
                // The light moves by changing its start margin, and requestLayout applies the
                // change.
                params.setMarginStart(ScreenUtil.dpToPx(value + 30));
                lightView.requestLayout();
            }
        });
        animator.start();
        lightView.setTag(animator);
    }
    /**
     * Pulses a star's alpha without end. The start delay staggers the three stars, and the
     * animator goes into the tag for cancellation.
     */
    private void startAlphaPulse(final View pulseView, long startDelay) {
        // The value runs from 0 to 2 in 1200 ms and is folded into a triangle wave, so alpha peaks
        // at 1 halfway through each cycle.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 2.0f);
        animator.setDuration(1200L);
        animator.setRepeatCount(-1);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Example: values 0.5 and 1.5 both give alpha 0.5.
                float alpha = value >= 1.0f ? 2.0f - value : value;
                pulseView.setAlpha(alpha);
            }
        });
        animator.start();
        pulseView.setTag(animator);
    }
}
