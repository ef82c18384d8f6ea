/*
 * Shows incoming gifts as an animated banner with a counter, one gift at a time. addGift queues
 * each gift; combo gifts of type 2 are instead merged per sender and session. A worker thread
 * started on attach polls the queue every 30 ms and, when the slot is free, hands the next gift to
 * the handler, which fills the banner and plays the show animation. When that animation ends, the
 * tick runnable counts the number up, holds the banner, then starts the hide animation, whose end
 * frees the slot again. The queue and combo records are shared between callers, the worker and the
 * view callbacks, and each is guarded by its own lock.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SongShowGift extends LinearLayout implements Runnable {

    /**
     * A queued gift (the gift, its count and the sending user) as it passes from addGiftInternal
     * through the worker to the handler.
     */
    class PendingGift {
        public int num;
        public GiftBean gift;
        public KRoomUserInfo user;
    }

    /**
     * Running total of one combo, keyed as sender uid + "_" + session. count is the combo total so
     * far, and shown is the number the counter starts from when the combo is next displayed.
     * timestamp is when the record was created; the worker drops the record five minutes after
     * that.
     */
    class ComboRecord {
        public int count;
        public String key;
        public int shown;
        public long timestamp;
    }

    /**
     * Per-slot state lives in parallel arrays indexed by slot number. Every array and every slot
     * loop has length 1, so only one banner is on screen at a time.
     */
    private View[] itemViews = new View[1];
    private int[] shownCounts = new int[1];
    private int[] totalCounts = new int[1];
    /**
     * true while the slot shows nothing. The worker clears it before dispatching a gift, and only
     * the end of the hide animation sets it again.
     */
    private boolean[] slotFree = new boolean[1];
    private Runnable[] tickRunnables = new Runnable[1];
    private ArrayList<PendingGift> pendingGifts = new ArrayList<PendingGift>();
    /**
     * Set on detach to stop the worker loop; it is volatile because the worker thread reads it.
     */
    private volatile boolean detached = false;
    private HeadPortraitView[] showerIcons = new HeadPortraitView[1];
    private TextView[] contentViews = new TextView[1];
    private TextView[] numViews = new TextView[1];
    private ImageView[] giftImages = new ImageView[1];
    private LinearLayout[] topLayouts = new LinearLayout[1];
    private ArrayList<ComboRecord> comboRecords = new ArrayList<ComboRecord>();
    /**
     * Sessions of combo gifts that are queued but not yet displayed. While a session is listed,
     * later gifts with that session are only counted, not queued. handleMessage removes the
     * session once the combo shows.
     */
    private List<String> comboSessions = new ArrayList<String>();
    /**
     * uid and session of the gift on screen. They are reset to -1 and null when the hide starts,
     * so a combo arriving after that point is queued as a new banner.
     */
    private int[] showerUids = new int[1];
    private String[] sessions = new String[1];
    private Context context;
    /**
     * Per slot: the gift count that multiplies the hold time of a global gift, whether the gift is
     * global, and whether it has a non-empty resource URL. Together these pick the hold time in
     * the tick runnable.
     */
    private int[] globalMultipliers = new int[1];
    private boolean[] globalFlags = new boolean[1];
    private boolean[] hasResourceUrl = new boolean[1];
    /**
     * The current worker; a worker keeps looping only while it is still this thread.
     */
    private volatile Thread thread;

    public SongShowGift(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns the first free slot index, or -1 when every slot is busy. The worker calls it while
     * holding the queue lock.
     */
    private int findFreeSlot() {
        for (int i = 0; i < 1; i++) {
            if (slotFree[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Slides the item up from one parent height below into place while fading it in, over 200 ms;
     * fillAfter keeps the end state. The slot's tick runnable is posted only when the animation
     * ends, so counting starts once the banner is in place.
     */
    private void playShowAnimation(View parent, int index) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        set.addAnimation(alphaAnimation);
        set.setDuration(200L);
        set.setInterpolator(new LinearInterpolator());
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ThreadPoolManager.getInstance().getMainHandler().post(SongShowGift.this.tickRunnables[index]);
            }
        });
        parent.startAnimation(set);
    }

    /**
     * Inflates one item per slot, caches its child views, marks the slot free and builds its tick
     * runnable. It runs from onFinishInflate, so the arrays are filled before any gift is shown.
     */
    private void createItems() {
        removeAllViews();
        for (int i = 0; i < 1; i++) {
            itemViews[i] = LayoutInflater.from(context).inflate(R.layout.item_song_showgift, this, false);
            itemViews[i].setVisibility(View.GONE);
            addView(itemViews[i]);
            showerIcons[i] = itemViews[i].findViewById(R.id.item_showgift_showerIcon);
            showerIcons[i].setHeadBorder(1.0f, HSingApplication.getAppColor(R.color.pure_white));
            contentViews[i] = (TextView) itemViews[i].findViewById(R.id.item_showgift_content);
            numViews[i] = (TextView) itemViews[i].findViewById(R.id.item_showgift_num);
            giftImages[i] = (ImageView) itemViews[i].findViewById(R.id.item_showgift_gift);
            topLayouts[i] = (LinearLayout) itemViews[i].findViewById(R.id.item_showgift_top);
            final int index = i;
            slotFree[i] = true;
            // Counts the number up step by step, then keeps the item on screen before hiding it
            tickRunnables[i] = new Runnable() {

                public void run() {
                    // Past the total means the hold is over. uid and session are cleared first so
                    // addGiftInternal cannot extend this banner while it fades out.
                    if (shownCounts[index] > totalCounts[index]) {
                        showerUids[index] = -1;
                        sessions[index] = null;
                        playHideAnimation(SongShowGift.this.itemViews[index], index);
                        return;
                    }
                    numViews[index].setText("" + shownCounts[index]);
                    shownCounts[index]++;
                    // Reaching total + 1 means the last number is already shown, so the next tick
                    // waits for the hold time instead of 150 ms. Example for a non-combo gift of
                    // 5: shown and total both start at 5, so "5" is shown and shown becomes 6. The
                    // hold is then 5000 ms with a resource URL (25000 ms if global, 5 × 5000) or
                    // 1000 ms without, and the next tick hides the banner.
                    if (shownCounts[index] == totalCounts[index] + 1) {
                        int duration = 5000;
                        if (SongShowGift.this.globalFlags[index]) {
                            duration *= SongShowGift.this.globalMultipliers[index];
                        }
                        ThreadPoolManager.getInstance().getMainHandler().postDelayed(tickRunnables[index], SongShowGift.this.hasResourceUrl[index] ? duration : 1000);
                    } else {
                        // Counting steps every 150 ms. A combo raised while on screen raises
                        // totalCounts, so this loop simply continues. If the loop was in its hold,
                        // the next tick shows the new number and holds again.
                        ThreadPoolManager.getInstance().getMainHandler().postDelayed(tickRunnables[index], 150);
                    }
                }
            };
        }
    }

    /**
     * Fades the item out over 200 ms. The slot is reset only at the end: the click listener is
     * removed, the counter text goes back to 1, the slot is marked free for the worker and the
     * item becomes invisible.
     */
    private void playHideAnimation(View parent, final int index) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.setDuration(200L);
        set.setInterpolator(new LinearInterpolator());
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showerIcons[index].setOnClickListener(null);
                numViews[index].setText("1");
                setSlotFree(index, true);
                itemViews[index].setVisibility(View.INVISIBLE);
            }
        });
        parent.startAnimation(set);
    }

    /**
     * Writes the slot flag under this view's monitor. The worker calls it to claim a slot and the
     * hide animation calls it to release one.
     */
    private synchronized void setSlotFree(int index, boolean slotFree) {
        this.slotFree[index] = slotFree;
    }

    public int getQueueSize() {
        return pendingGifts.size();
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // detached is cleared before the worker starts, so its loop runs.
        detached = false;
        // A new worker starts on every attach; the previous one stops once it is no longer the
        // current worker thread.
        thread = new Thread(this);
        thread.start();
        // Every item is hidden and every slot freed, so a banner cut off at detach does not keep
        // its slot busy.
        for (int i = 0; i < 1; i++) {
            if (null != itemViews[i]) {
                itemViews[i].setVisibility(View.GONE);
            }
            slotFree[i] = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops dispatched gifts not yet handled and any pending tick, so nothing touches the item
        // after detach.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        for (int i = 0; i < 1; i++) {
            if (null != tickRunnables[i]) {
                ThreadPoolManager.getInstance().getMainHandler().removeCallbacks(tickRunnables[i]);
            }
            sessions[i] = null;
        }
        // Ends the worker loop at its next check. The queue and combo state are then emptied so a
        // later attach starts fresh.
        detached = true;
        synchronized (pendingGifts) {
            pendingGifts.clear();
        }
        synchronized (comboRecords) {
            comboRecords.clear();
        }
        comboSessions.clear();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        createItems();
    }

    /**
     * Shows a dispatched gift: msg.arg1 is the slot and msg.obj the PendingGift. It fills the
     * slot's views, records uid and session, and sets the counter range before starting the show
     * animation.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int slotIndex = msg.arg1;
            PendingGift item = (PendingGift) msg.obj;
            final GiftBean gift = item.gift;
            final KRoomUserInfo info = item.user;
            showerIcons[slotIndex].setUserInfoFromKRoom(info);
            requestLayout();
            hasResourceUrl[slotIndex] = gift.getResource_url() != null && !"".equals(gift.getResource_url());
            globalFlags[slotIndex] = gift.isGlobalGift();
            if (gift.isGlobalGift()) {
                globalMultipliers[slotIndex] = item.num;
            }
            sessions[slotIndex] = gift.getSession();
            showerUids[slotIndex] = info.getUid();
            itemViews[slotIndex].setVisibility(View.VISIBLE);
            totalCounts[slotIndex] = item.num;
            // A non-combo gift shows only its count, because the counter starts at the total.
            shownCounts[slotIndex] = totalCounts[slotIndex];
            // For combos the range comes from the record instead. Example: a first gift of 1
            // creates count 1, shown 1. Two more arrive before it is displayed, making count 3.
            // Here the counter then runs 1, 2, 3, and shown becomes 4, the start for any later
            // display of this combo.
            if (gift.getType() == 2) {
                synchronized (comboRecords) {
                    for (ComboRecord cr : comboRecords) {
                        if (cr.key.equals(info.getUid() + "_" + gift.getSession())) {
                            shownCounts[slotIndex] = cr.shown;
                            totalCounts[slotIndex] = cr.count;
                            cr.shown = totalCounts[slotIndex] + 1;
                        }
                    }
                }
                // The combo is now on screen, so its session leaves the queued set. Further gifts
                // extend it through showerUids and sessions.
                comboSessions.remove(gift.getSession());
            }
            contentViews[slotIndex].setText(ResourceHelper.getInstance().getString(R.string.post_gift));
            ImageLoader.getInstance().showUrlWith(giftImages[slotIndex], gift.getUrl(), ImageDefaults.giftPlaceholderOptions);
            playShowAnimation(itemViews[slotIndex], slotIndex);
        }

    };
    /**
     * Counts worker loop passes. Every 10000th pass, which is at least five minutes of 30 ms
     * sleeps, stale combo records are removed.
     */
    private int tickCount = 0;

    // Worker loop: hands queued gifts to free slots and periodically drops stale combo records
    @Override
    public void run() {
        while (!detached && thread == Thread.currentThread()) {
            synchronized (pendingGifts) {
                // The thread is checked again under the lock so a replaced worker does not
                // dispatch. The slot is marked busy before the message is sent so the next pass
                // cannot dispatch into it.
                if (thread == Thread.currentThread() && !pendingGifts.isEmpty()) {
                    int slot = findFreeSlot();
                    if (slot != -1) {
                        setSlotFree(slot, false);
                        Message message = Message.obtain();
                        message.arg1 = slot;
                        message.obj = pendingGifts.remove(0);
                        handler.sendMessage(message);
                    }
                }
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            tickCount++;
            if (tickCount % 10000 == 0) {
                long currentTime = System.currentTimeMillis();
                ArrayList<ComboRecord> clonedComboRecords;
                // The list is copied under the lock and scanned outside it. Records created five
                // or more minutes ago are then removed under the lock again.
                synchronized (comboRecords) {
                    clonedComboRecords = (ArrayList<ComboRecord>) comboRecords.clone();
                }
                List<ComboRecord> toDeleteRecords = new ArrayList<ComboRecord>();
                for (int i = clonedComboRecords.size() - 1; i >= 0; i--) {
                    ComboRecord record = clonedComboRecords.get(i);
                    if (currentTime - record.timestamp >= 5 * 60 * 1000L) {
                        toDeleteRecords.add(record);
                    }
                }
                synchronized (comboRecords) {
                    comboRecords.removeAll(toDeleteRecords);
                }
                clonedComboRecords.clear();
                toDeleteRecords.clear();
            }
        }
    }

    /**
     * Drops queued gifts only; a banner on screen and the combo records stay as they are.
     */
    public void clearQueue() {
        synchronized (pendingGifts) {
            pendingGifts.clear();
        }
    }

    /**
     * Queues a gift with index 0. fromUser is the sender: its uid keys combos and its avatar is
     * shown. isFirst puts the gift at the head of the queue.
     */
    public void addGift(GiftBean gift, int num, KRoomUserInfo fromUser, KRoomUserInfo user, boolean isGlobal, boolean isFirst) {
        addGiftInternal(gift, num, fromUser, user, isGlobal, isFirst, 0);
    }

    /**
     * Marks the gift as global or not, then either queues it or, for type 2, folds it into a
     * combo.
     */
    public void addGiftInternal(GiftBean gift, int num, KRoomUserInfo fromUser, KRoomUserInfo user, boolean isGlobal, boolean isFirst, int index) {
        gift.setGlobalGift(isGlobal);
        if (gift.getType() == 2) {
            boolean isCombo = comboSessions.contains(gift.getSession());
            Integer count = 1;
            ComboRecord cr = null;
            boolean exists = false;
            synchronized (comboRecords) {
                Iterator<ComboRecord> comboSession = comboRecords.iterator();
                while (comboSession.hasNext()) {
                    ComboRecord record = comboSession.next();
                    // An existing record grows by one per call, whatever num is; a new record
                    // starts at num.
                    if (record.key.equals(fromUser.getUid() + "_" + gift.getSession())) {
                        count = record.count;
                        if (count == null) {
                            count = 1;
                        } else {
                            count++;
                        }
                        record.count = count;
                        cr = record;
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    cr = new ComboRecord();
                    cr.count = num;
                    cr.shown = 1;
                    cr.timestamp = System.currentTimeMillis();
                    cr.key = fromUser.getUid() + "_" + gift.getSession();
                    comboRecords.add(0, cr);
                }
            }
            // A combo already on screen only extends its count and is not queued again
            for (int i = 0; i < 1; i++) {
                if (showerUids[i] == fromUser.getUid() && gift.getSession().equals(sessions[i])) {
                    totalCounts[i] = count.intValue();
                    cr.shown = totalCounts[i] + 1;
                    isCombo = true;
                    break;
                }
            }
            // A combo is queued only when its session is not already waiting in comboSessions and
            // the same sender's combo is not on screen.
            if (!isCombo) {
                PendingGift item = new PendingGift();
                item.gift = gift;
                item.num = num;
                item.user = fromUser;
                comboSessions.add(gift.getSession());
                synchronized (pendingGifts) {
                    if (isFirst) {
                        pendingGifts.add(0, item);
                    } else {
                        pendingGifts.add(item);
                    }
                }
            }
        } else {
            PendingGift item = new PendingGift();
            item.gift = gift;
            item.num = num;
            item.user = fromUser;
            synchronized (pendingGifts) {
                if (isFirst) {
                    pendingGifts.add(0, item);
                } else {
                    pendingGifts.add(item);
                }
            }
        }
    }
}
