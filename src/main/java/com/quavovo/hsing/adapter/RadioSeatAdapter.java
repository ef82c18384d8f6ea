/*
 * Drives a fixed grid of eight voice-room seats. Each seat shows its occupant's avatar, name,
 * charm and mic state, a speaking animation driven by volume reports, and gift animations played
 * from a queue. seatUsers maps mic position to occupant, and onBindViewHolder stores each holder
 * in seatHolders by position, so the public update methods change the holders in place instead of
 * rebinding. Each holder drains its gift queue on a background thread that passes one gift at a
 * time to the holder's Handler. A shrink, grow and settle animation chain then counts the gift
 * number up and marks the holder ready again at the end. GiftRecord entries merge repeats of the
 * same sender and session, so a gift already on screen only has its total raised.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.GRoomJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.GiftNum;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.SeatSpeakView;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RadioSeatAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Keys are mic positions, which must fall in 0..7 to match the eight adapter positions.
     */
    private SparseArray<KRoomUserInfo> seatUsers;
    /**
     * New records are inserted at index 0. Records older than 300 seconds are removed by a task
     * that the worker threads post.
     */
    private ArrayList<GiftRecord> gifts;
    /**
     * Sessions of merged gifts that are queued but have not started yet. The holder's Handler
     * removes a session when that gift begins.
     */
    private List<String> sessionIds;
    /**
     * Filled only by onBindViewHolder. Slots stay null until their position is first bound, and
     * every loop in this class skips null slots.
     */
    private SeatViewHolder[] seatHolders;
    /**
     * Only stopAllSpeaking sets this to true, and nothing resets it, so afterwards updateVolumes
     * and setSpeaking never start speaking animations.
     */
    private boolean talkingPaused;
    /**
     * Read once in the SeatViewHolder constructor, so it must be set before the holders are
     * created for it to reach the avatar views.
     */
    private View.OnClickListener clickListener;

    public RadioSeatAdapter(Context context) {
        gifts = new ArrayList<>();
        sessionIds = new ArrayList<>();
        talkingPaused = false;
        seatHolders = new SeatViewHolder[8];
        this.context = context;
        seatUsers = new SparseArray<KRoomUserInfo>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_radio_seat, parent, false);
        return new SeatViewHolder(view);
    }

    /**
     * 刷新座位昵称、头像等
     */
    public void putSeatUser(KRoomUserInfo userInfo) {
        seatUsers.put(userInfo.getPropers().getMic_position(), userInfo);
        // Only the affected seat is redrawn.
        notifyItemChanged(userInfo.getPropers().getMic_position());
    }

    /**
     * 暂停语音动画
     */
    public void stopAllSpeaking() {
        // The flag is set before the loop so that later volume reports cannot restart the
        // animations.
        talkingPaused = true;
        for (int i = 0; i < 8; i++) {
            if (seatHolders[i] != null) {
                seatHolders[i].speakView.stop();
                seatHolders[i].speakView.setVisibility(View.GONE);
                // The mask is shared with the gift display, so it is hidden only when no gift
                // layout is showing.
                if(seatHolders[i].giftLayout.getVisibility() == View.GONE){
                    seatHolders[i].maskView.setVisibility(View.GONE);
                }
                if (seatHolders[i].speakIcon.getDrawable() != null)
                    ((AnimationDrawable) seatHolders[i].speakIcon.getDrawable()).stop();
                seatHolders[i].speakIcon.setVisibility(View.GONE);
            }
        }
    }

    public void clearAll() {
        // Holders are not released here. Instead the rebind draws every seat as empty, and that
        // path calls release() on each holder.
        seatUsers.clear();
        gifts.clear();
        sessionIds.clear();
        notifyDataSetChanged();
    }

    public void removeSeatUser(KRoomUserInfo user) {
        seatUsers.remove(user.getPropers().getMic_position());
        notifyItemChanged(user.getPropers().getMic_position());
    }

    /**
     * 刷新麦克风开关状态
     */
    public void updateMicSwitch(int uid, int allow) {
        // Stops at the first seat whose holder uid matches. An allow value of 1 hides micCheckBox
        // and any other value shows it. The new value is also stored in the user's properties as a
        // string.
        for(int i = 0; i < 8; i++) {
            if(seatUsers.get(i) != null) {
                if(seatHolders[i] != null && seatHolders[i].seatUid == uid) {
                    seatUsers.get(i).getPropers().setMic_switch(String.valueOf(allow));
                    seatHolders[i].micCheckBox.setVisibility(allow == 1 ? View.GONE : View.VISIBLE);
                    break;
                }
            }
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * key is "senderUid_session", count is how many times it was received, shown is the next
     * number to display, and timestamp is the creation time used for pruning.
     */
    class GiftRecord {
        public String key;
        public int count;
        public int shown;
        public long timestamp;
    }

    /**
     * 更新语音动画
     */
    public void updateVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] volumeInfos) {
        // The label lets a matching volume entry skip the stop code for that seat and move on to
        // the next seat.
        seats:
        for (int i = 0; i < 8; i++) {
            // The local user's seat is skipped here, because setSpeaking drives it.
            if (seatHolders[i] == null || seatHolders[i].seatUid == RoomRouter.getMyUid())
                continue;
            if (volumeInfos != null) {
                for (IRtcEngineEventHandler.AudioVolumeInfo volumeInfo : volumeInfos) {
                    // A uid of 0 in a report is rewritten to the local uid inside the passed array
                    // itself.
                    if(volumeInfo.uid == 0)
                        volumeInfo.uid = GRoomJNI.getMyUid();
                    if (volumeInfo.uid == seatHolders[i].seatUid && !talkingPaused) {
                        seatHolders[i].speakView.setVisibility(View.VISIBLE);
                        seatHolders[i].speakView.start4();
                        continue seats;
                    }
                }
                // Reached when no entry matched this seat's uid, or when speaking is paused.
                seatHolders[i].speakView.stop();
                seatHolders[i].speakView.setVisibility(View.GONE);
            } else {
                seatHolders[i].speakView.stop();
                seatHolders[i].speakView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 语音动画
     */
    public void setSpeaking(boolean isMicOn) {
        // Acts only on the first seat whose holder uid is the local user's.
        for (int i = 0; i < 8; i++) {
            if (seatHolders[i] != null && seatHolders[i].seatUid == RoomRouter.getMyUid()) {
                if (isMicOn && !talkingPaused) {
                    seatHolders[i].speakView.setVisibility(View.VISIBLE);
                    seatHolders[i].speakView.start4();
                    seatHolders[i].maskView.setVisibility(View.VISIBLE);
                    seatHolders[i].speakIcon.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) seatHolders[i].speakIcon.getDrawable()).start();
                } else {
                    seatHolders[i].speakView.stop();
                    seatHolders[i].speakView.setVisibility(View.GONE);
                    if(seatHolders[i].giftLayout.getVisibility() == View.GONE){
                        seatHolders[i].maskView.setVisibility(View.GONE);
                    }
                    if (seatHolders[i].speakIcon.getDrawable() != null)
                        ((AnimationDrawable) seatHolders[i].speakIcon.getDrawable()).stop();
                    seatHolders[i].speakIcon.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * 展示礼物动画
     */
    public void showGift(GiftBean gift, int context, KRoomUserInfo from, KRoomUserInfo to, int charm) {
        boolean find = false;
        boolean shown = false;
        // Only gifts of type 2 sent with a context value of 1 take this merge path. All other
        // gifts are queued one by one in the else branch.
        if(gift.getType() == 2 && context == 1) {
            // If this session is still waiting in a queue, no second entry is queued, because the
            // Handler reads the updated record count when the gift starts.
            shown = sessionIds.contains(gift.getSession());
            GiftRecord temp = null;
            for(GiftRecord tempgift : gifts) {
                // Example: sender uid 42 and session "s1" give the key "42_s1", and each repeat
                // adds 1 to its count.
                if(tempgift.key.equals(from.getUid() + "_" + gift.getSession())) {
                    temp = tempgift;
                    find = true;
                    temp.count = temp.count + 1;
                    break;
                }
            }
            if(!find) {
                temp = new GiftRecord();
                // Here context is 1, so a new record starts with count 1 and shown 1.
                temp.count = context;
                temp.shown = 1;
                temp.timestamp = System.currentTimeMillis();
                temp.key = from.getUid() + "_" + gift.getSession();
                gifts.add(0, temp);
            }
            for(int i = 0; i < 8; i++) {
                // The seat is already showing this sender's session, so its total is raised and
                // the running count carries on. Example: record count 4 sets total to 4 and shown
                // to 5.
                if(seatHolders[i] != null && seatHolders[i].seatUid == to.getUid() && seatHolders[i].senderUid == from.getUid() && gift.getSession().equals(seatHolders[i].session)) {
                    seatHolders[i].total = temp.count;
                    temp.shown = seatHolders[i].total + 1;
                    // 该座位正在展示同一礼物，只更新计数
                    shown = true;
                    break;
                }
            }
            // Otherwise the gift is queued on the receiving seat, and its session is marked
            // pending so repeats do not queue it again.
            if(!shown) {
                PendingGift pending = new PendingGift();
                pending.gift = gift;
                pending.seatCount = context;
                pending.sender = from;
                sessionIds.add(gift.getSession());
                for(int i = 0; i < 8; i++) {
                    if(seatHolders[i] != null && seatHolders[i].seatUid == to.getUid()) {
                        seatHolders[i].enqueueGift(pending);
                        break;
                    }
                }
            }
        } else {
            PendingGift pending = new PendingGift();
            pending.gift = gift;
            pending.seatCount = context;
            pending.sender = from;
            for(int i = 0; i < 8; i++) {
                if(seatHolders[i] != null && seatHolders[i].seatUid == to.getUid()) {
                    seatHolders[i].enqueueGift(pending);
                    break;
                }
            }
        }
        // A charm of -1 reloads the value from the receiver's properties. Any other value is
        // added, so 120 plus 30 shows 150. The receiver is also stored under that seat index.
        for(int i = 0; i < 8; i++) {
            if(seatHolders[i] != null && seatHolders[i].seatUid == to.getUid()) {
                seatUsers.put(i, to);
                if(charm == - 1){
                    seatHolders[i].charm = to.getPropers().getMic_charm();
                    seatHolders[i].charmText.setText(seatHolders[i].charm + "");
                } else {
                    seatHolders[i].charm += charm;
                    seatHolders[i].charmText.setText(seatHolders[i].charm + "");
                }
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        SeatViewHolder viewHolder = (SeatViewHolder) holder;
        // Records the holder for its position so the update methods can reach it without
        // rebinding.
        seatHolders[pos] = viewHolder;
        KRoomUserInfo seatUserInfo = seatUsers.get(pos, null);
        if (seatUserInfo != null) {
            viewHolder.micCheckBox.setVisibility(seatUserInfo.getPropers().getMic_switch() == 1 ? View.GONE : View.VISIBLE);
            //根据性别，设置边框和语音动画
            if (seatUserInfo.getPropers().getSex() == 0) {
                viewHolder.portraitView.setBorder(1.33f, context.getResources().getColor(R.color.blue_y));
                viewHolder.micCheckBox.setChecked(true);
                viewHolder.speakView.setResId(R.drawable.talking2, ScreenUtil.dpToPx(80.67f), ScreenUtil.dpToPx(80.67f));
            } else {
                viewHolder.portraitView.setBorder(1.33f, context.getResources().getColor(R.color.pink_y));
                viewHolder.micCheckBox.setChecked(false);
                viewHolder.speakView.setResId(R.drawable.talking, ScreenUtil.dpToPx(80.67f), ScreenUtil.dpToPx(80.67f));
            }
            // The avatar tag holds the occupant's uid, and it is 0 for an empty seat.
            viewHolder.portraitView.setTag(seatUserInfo.getUid());
            viewHolder.charmText.setVisibility(View.VISIBLE);
            viewHolder.charmText.setText(seatUserInfo.getPropers().getMic_charm() + "");
            viewHolder.nameText.setAlpha(1.0f);
            viewHolder.nameText.setText(seatUserInfo.getName());
            //借用RoundImageView展示头像
            ImageLoader.getInstance().showUrlWith(viewHolder.portraitView, seatUserInfo.getMiddleHeadImg(), ImageDefaults.loginOptions);
            // seatUid is the field every update method uses to find a user's seat.
            viewHolder.seatUid = seatUserInfo.getUid();
            viewHolder.charm = seatUserInfo.getPropers().getMic_charm();
        } else {
            // For an empty seat the gift and mic UI are hidden, and release() stops the holder's
            // worker loop.
            viewHolder.speakView.setVisibility(View.GONE);
            viewHolder.giftLayout.setVisibility(View.GONE);
            viewHolder.giftImage.setVisibility(View.GONE);
            viewHolder.micCheckBox.setVisibility(View.GONE);
            viewHolder.portraitView.setImageResource(R.drawable.seat_more);
            viewHolder.portraitView.clearBorder();
            viewHolder.portraitView.setTag(0);
            viewHolder.charmText.setVisibility(View.INVISIBLE);
            viewHolder.nameText.setAlpha(0.5f);
            // Seats are labeled from 1, so position 0 shows as seat 1.
            viewHolder.nameText.setText(String.format(Locale.US, ResourceHelper.getInstance()
                    .getString(R.string.seat_num_d), pos + 1));
            viewHolder.seatUid = 0;
            viewHolder.charm = 0;
            viewHolder.maskView.setVisibility(View.GONE);
            viewHolder.release();
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at eight, which matches the size of seatHolders and the bounds of every loop.
        return 8;
    }

    class SeatViewHolder extends RecyclerView.ViewHolder implements Runnable {
        SeatSpeakView speakView;
        RoundImageView1 portraitView;
        CheckBox micCheckBox;
        TextView nameText;
        TextView charmText;
        ImageView giftImage;
        RoundImageView1 maskView;
        ImageView speakIcon;
        LinearLayout giftLayout;
        GiftNum giftNum;
        /**
         * The price of the gift now showing decides how long the final number stays on screen.
         */
        private int price;
        /**
         * session and senderUid identify the gift now showing. They are reset when it ends, so
         * showGift no longer matches this seat.
         */
        private String session;
        private int senderUid;
        private int seatUid = 0;
        private int charm;
        private Handler handler;
        /**
         * The worker loop runs only while this field names the running thread, so assigning a new
         * thread ends the old loop.
         */
        private volatile Thread worker;
        private ArrayList<PendingGift> queue = new ArrayList<>();
        /**
         * True when no gift is showing. The worker hands over a new gift only while this is true.
         */
        private volatile boolean ready;
        private volatile boolean released = false;
        /**
         * remaining is the next number to show, and total is the last one.
         */
        private int remaining;
        private int total;
        /**
         * Rises once per 30 ms sleep. Every 10000 ticks, pruning of old gift records is posted.
         */
        private int tick_count = 0;

        Runnable showNextRunnable;

        public SeatViewHolder(View itemView) {
            super(itemView);
            speakView = (SeatSpeakView) itemView.findViewById(R.id.item_radio_seat_talking);
            speakView.setInfo(58.67f);
            portraitView = (RoundImageView1) itemView.findViewById(R.id.item_radio_seat_portrait);
            micCheckBox = (CheckBox) itemView.findViewById(R.id.item_radio_seat_cantalk);
            nameText = (TextView) itemView.findViewById(R.id.item_radio_seat_name);
            charmText = (TextView) itemView.findViewById(R.id.item_radio_seat_charm);
            giftImage = (ImageView) itemView.findViewById(R.id.item_radio_seat_gift);
            giftLayout = (LinearLayout) itemView.findViewById(R.id.item_radio_seat_gift_ll);
            giftNum = (GiftNum) itemView.findViewById(R.id.item_radio_seat_gift_num);
            maskView = (RoundImageView1) itemView.findViewById(R.id.item_radio_seat_mask_iv);
            speakIcon = (ImageView) itemView.findViewById(R.id.item_radio_seat_speak_iv);
            ready = true;
            // Captures clickListener at construction, so a listener set later does not reach
            // existing holders.
            portraitView.setOnClickListener(clickListener);
            // Each run shows one number and starts the animation chain, which posts this runnable
            // again. Example: total 3 and remaining 1 show 1, 2 and 3, and then remaining 4
            // triggers cleanup.
            showNextRunnable = new Runnable() {
                @Override
                public void run() {
                    if(remaining <= total && !released) {
                        giftNum.setNumText(remaining + "");
                        remaining++;
                        playShrink(giftLayout);
                    } else {
                        // Cleanup clears the current gift identity and sets ready back to true, so
                        // the worker can hand over the next queued gift.
                        senderUid = -1;
                        session = null;
                        giftLayout.clearAnimation();
                        giftLayout.setVisibility(View.GONE);
                        if (speakIcon.getVisibility() == View.GONE) {
                            maskView.setVisibility(View.GONE);
                        }
                        giftImage.setImageBitmap(null);
                        ready = true;
                    }
                }
            };
            // The no-argument Handler binds to the Looper of the thread that builds the holder,
            // which is the thread running onCreateViewHolder.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    PendingGift gift = (PendingGift) msg.obj;
                    price = gift.gift.getPrice();
                    session = gift.gift.getSession();
                    senderUid = gift.sender.getUid();
                    giftLayout.setVisibility(View.VISIBLE);
                    giftImage.setVisibility(View.VISIBLE);
                    giftImage.setImageBitmap(null);
                    maskView.setVisibility(View.VISIBLE);
                    total = gift.seatCount;
                    remaining = total;
                    // A merged gift takes its range from its GiftRecord, and then sets shown past
                    // the total so a later display continues from there.
                    if(gift.gift.getType() == 2) {
                        for(GiftRecord temp : gifts) {
                            if(temp.key.equals(gift.sender.getUid() + "_" + gift.gift.getSession())){
                                remaining = temp.shown;
                                total = temp.count;
                                temp.shown = total + 1;
                            }
                        }
                        // The gift has started, so its session is no longer pending and showGift
                        // can queue it again.
                        sessionIds.remove(gift.gift.getSession());
                    }
                    ImageLoader.getInstance().showUrlWith(giftImage, gift.gift.getUrl(), ImageDefaults.giftPlaceholderOptions);
                    // View.post runs the first counting step on the UI thread.
                    post(showNextRunnable);
                }
            };
        }

        /**
         * One pop around the center: 1.8 to 0.8 in 100 ms, then 0.8 to 1.3 in 50 ms, then 1.3 to
         * 1.0 in 100 ms, with each step started when the previous one ends.
         */
        private void playShrink(final View view) {
            final ScaleAnimation animation = new ScaleAnimation(1.8f, 0.8f, 1.8f, 0.8f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(100);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playGrow(view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }

        private void playGrow(final View view) {
            final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.3f, 0.8f, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(50);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playSettle(view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }

        private void playSettle(final View view) {
            final ScaleAnimation animation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(100);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // remaining equals total plus 1 once the last number is on screen. That number
                    // is held for 2000 ms when the price is 500 or more and 1000 ms otherwise,
                    // then cleanup runs. Any other number moves on after 150 ms.
                    if (remaining == total + 1) {
                        Handler handler = ThreadPoolManager.getInstance().getMainHandler();
                        handler.postDelayed(showNextRunnable, price >= 500 ? 2000 : 1000);
                    }else {
                        Handler handler = ThreadPoolManager.getInstance().getMainHandler();
                        handler.postDelayed(showNextRunnable, 150);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }

        /**
         * Synchronized with the worker's block. A new worker starts when there is none or after
         * release. After a release, the old queue and pending messages are dropped first. released
         * is cleared before the start so the new loop runs.
         */
        public synchronized void enqueueGift(PendingGift gift) {
            if(worker == null || released) {
                if(worker != null) {
                    handler.removeCallbacksAndMessages(null);
                    queue.clear();
                }
                released = false;
                worker = new Thread(this);
                worker.start();
            }
            queue.add(gift);
        }

        /**
         * Only sets flags. The worker exits at its next check, and ready is reset so a new worker
         * can dispatch at once.
         */
        public void release() {
            released = true;
            ready = true;
        }

        @Override
        public void run() {
            while(!released && worker == Thread.currentThread()) {
                synchronized (this) {
                    // A gift is taken only while ready is true. ready stays false until
                    // showNextRunnable finishes cleanup.
                    if(!released && worker == Thread.currentThread() && !queue.isEmpty() && ready) {
                        ready = false;
                        PendingGift gift = queue.remove(0);
                        Message msg = Message.obtain();
                        msg.obj = gift;
                        // The gift is sent to the Handler so that all view changes happen on the
                        // Handler's thread.
                        handler.sendMessage(msg);
                    }
                }
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                tick_count += 1;
                if (tick_count % 10000 == 0) {
                    final long tick = System.currentTimeMillis();
                    // Pruning runs on the Handler's thread. It scans a clone and removes records
                    // at least 300,000 ms older than the tick time.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<GiftRecord> all = (ArrayList<GiftRecord>) gifts.clone();
                            ArrayList<GiftRecord> deleted = new ArrayList<>();
                            for (int i = all.size() - 1; i >= 0; i--) {
                                GiftRecord gift = all.get(i);
                                if (tick - gift.timestamp >= 300 * 1000)
                                    deleted.add(gift);
                            }
                            gifts.removeAll(deleted);
                            all.clear();
                            deleted.clear();
                        }
                    });
                }
            }
            synchronized (this) {
                // Cleanup runs only if no newer worker has replaced this one, so a replacement
                // keeps its own queue and messages.
                if(worker == Thread.currentThread()) {
                    handler.removeCallbacksAndMessages(null);
                    queue.clear();
                    worker = null;
                }
            }
        }
    }

    /**
     * One queued display. seatCount is the int passed as context to showGift, and it becomes the
     * total for gifts that are not merged.
     */
    class PendingGift {
        public GiftBean gift;
        public int seatCount;
        public KRoomUserInfo sender;
    }
}
