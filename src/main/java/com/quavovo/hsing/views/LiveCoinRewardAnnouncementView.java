/*
 * Shows live-room coin reward announcements one at a time on top of the room view. Each item from
 * the message view model's high-priority feed goes into a blocking queue. A background worker
 * takes an item whenever the view is idle and posts it to a main-thread handler, which draws it in
 * showReward. The idle flag and currentItem are shared by the worker, the main thread and the
 * animation callback. The worker clears idle before it takes an item, and the animation's first
 * repeat sets it again, which lets the next item through. onFinishInflate must run first, since it
 * creates the binding and handler and starts the worker; detaching stops the worker.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.ProfileCardBaseBinding;
import com.opensource.svgaplayer.SVGACallback;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ImageSpanTarget;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.ViewExtKt;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.bean.LiveMsgItem;
import com.quavovo.hsing.room.live.viewmodel.LiveMsgViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

/**
 * Runnable is the worker loop that hands out queued items, and Handler.Callback receives each item
 * on the main thread.
 */
public final class LiveCoinRewardAnnouncementView extends ConstraintLayout implements Runnable, Handler.Callback {
    private ProfileCardBaseBinding binding;
    /**
     * Set by the worker when it takes an item, read on the main thread by the clear-screen
     * observer and showReward, and cleared when the animation first repeats or the view detaches.
     */
    private volatile LiveMsgItem currentItem;
    private volatile boolean destroyed;
    private Handler handler;
    private Thread worker;
    /**
     * Width and height in pixels of the gift icon placed inside the title text.
     */
    private final int iconSize;
    private final Lazy liveMsgViewModelLazy;
    private final LinkedBlockingQueue<LiveMsgItem> pendingQueue;
    /**
     * True while no announcement is running. It starts true so the worker takes the first queued
     * item at once.
     */
    private volatile boolean idle;
    private final Lazy liveViewModelLazy;

    public LiveCoinRewardAnnouncementView(Context context, AttributeSet set) {
        super(context, set);
        this.iconSize = ScreenUtil.dpToPx(23.04f);
        // Each view model is resolved lazily on the first getter call, through the shared store
        // and factory providers.
        this.liveMsgViewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveMsgViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
        this.pendingQueue = new LinkedBlockingQueue<>();
        this.idle = true;
        this.liveViewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
    }

    public LiveCoinRewardAnnouncementView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.iconSize = ScreenUtil.dpToPx(23.04f);
        this.liveMsgViewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveMsgViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
        this.pendingQueue = new LinkedBlockingQueue<>();
        this.idle = true;
        this.liveViewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
    }

    private final LiveMsgViewModel getLiveMsgViewModel() {
        return (LiveMsgViewModel) this.liveMsgViewModelLazy.getValue();
    }

    private final LiveViewModel getLiveViewModel() {
        return (LiveViewModel) this.liveViewModelLazy.getValue();
    }

    private final void setupBinding() {
        // attachToRoot is true, so the inflated layout becomes this view's child.
        ViewDataBinding inflated = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.layout_live_coin_reward_announcement, this, true);
        ProfileCardBaseBinding profileCardBaseBinding = (ProfileCardBaseBinding) inflated;
        this.binding = profileCardBaseBinding;
        BackgroundBuilder.BuilderFactory builderFactory = BackgroundBuilder.Companion;
        // Horizontal gradient behind the sender nick, fading from a transparent edge to a solid
        // centre and back to transparent.
        builderFactory.create(profileCardBaseBinding.contentText).setBackground(new int[]{HSingApplication.getResColor(R.color.color_00b55744), HSingApplication.getResColor(R.color.color_e6b55744), HSingApplication.getResColor(R.color.color_00b55744)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0f, 0, 0);
        builderFactory.create(this.binding.titleText).setBackground(new int[]{HSingApplication.getResColor(R.color.color_00000000), HSingApplication.getResColor(R.color.black_30), HSingApplication.getResColor(R.color.color_00000000)}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0f, 0, 0);
        // Every emitted item is queued in order. The queue is unbounded, so put does not wait for
        // space; its checked InterruptedException is passed on through rethrow.
        getLiveMsgViewModel().getHighPriorityLive().observe(ViewExtKt.getLifecycleOwner(this), new Observer<LiveMsgItem>() {
            @Override
            public final void onChanged(LiveMsgItem liveMsgItem) {
                try {
                    pendingQueue.put(liveMsgItem);
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            }

            // Rethrows a checked exception without wrapping it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // Because of erasure the cast is never checked, so the original throwable
                // propagates unchanged and undeclared.
                throw (T) thrown;
            }
        });
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        // Messages are only sent from run(), which always sets obj to a LiveMsgItem.
        showReward((LiveMsgItem) message.obj);
        return true;
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending items are dropped. destroyed stops the worker loop the next time it checks the
        // flag, and the interrupt wakes it if it is waiting for an item.
        this.pendingQueue.clear();
        this.currentItem = null;
        this.destroyed = true;
        if (this.worker != null) {
            this.worker.interrupt();
        }
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupBinding();
        // Bound to the main looper so that showReward changes views on the UI thread. It must
        // exist before the worker starts, because run() sends to it.
        this.handler = new Handler(Looper.getMainLooper(), this);
        getLiveViewModel().getClearModelOpenLive().observe(ViewExtKt.getLifecycleOwner(this), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean bool) {
                // Clear-screen only affects the view while an announcement is showing. The local
                // user's own gift stays as it is. Otherwise the whole view is VISIBLE when the
                // value is false and GONE when it is true.
                if (!idle && currentItem != null) {
                    System.out.print("\u6b63\u5728\u53d1\u9001\u793c\u7269");
                    LiveMsgItem item = currentItem;
                    if (item != null) {
                        LRoomUserInfo lRoomUserInfo = item.fromUser;
                        if (lRoomUserInfo != null) {
                            // The sender is compared with the uid of the user signed in to the
                            // app.
                            if (lRoomUserInfo.uid == HSingApplication.getContext().getUid()) {
                                System.out.print("\u662f\u81ea\u5df1\u53d1\u9001\u7684\u793c\u7269");
                                return;
                            }
                        }
                    }
                    LiveCoinRewardAnnouncementView.this.setVisibility(!bool.booleanValue() ? View.VISIBLE : View.GONE);
                    System.out.print("\u4e0d\u662f\u81ea\u5df1\u53d1\u9001\u7684\u793c\u7269");
                    return;
                }
                System.out.print("\u4e0d\u5728\u53d1\u9001\u793c\u7269");
            }
        });
        // The worker is started only after the handler and observers are in place.
        this.worker = new Thread(this, "Live-Room-Announce");
        this.worker.start();
    }

    @Override
    public void run() {
        try {
            // When idle, idle is cleared before the blocking take, so only one item is in flight;
            // otherwise the loop just polls every 500 ms. Example: with two items queued, the
            // first is taken and idle turns false, then the loop sleeps until onRepeat sets idle,
            // and the second is taken within about 500 ms.
            while (!this.destroyed) {
                if (this.idle) {
                    this.idle = false;
                    // Blocks until an item arrives. An interrupt from onDetachedFromWindow makes
                    // it throw, which ends the loop below.
                    this.currentItem = this.pendingQueue.take();
                    LiveMsgItem liveMsgItem = this.currentItem;
                    if (liveMsgItem != null) {
                        Message message = Message.obtain();
                        message.obj = liveMsgItem;
                        this.handler.sendMessage(message);
                    }
                }
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void showReward(LiveMsgItem liveMsgItem) {
        synchronized (this) {
            this.idle = false;
            // The outer view and inner root are shown first. For another user's gift the root may
            // then be hidden again when clear-screen is on.
            setVisibility(View.VISIBLE);
            this.binding.rootLayout.setVisibility(View.VISIBLE);
            LiveMsgItem current = this.currentItem;
            LRoomUserInfo currentSender = current != null ? current.fromUser : null;
            // The user's own gift is always shown, whatever the clear-screen state.
            if (currentSender != null && currentSender.uid == HSingApplication.getContext().getUid()) {
                System.out.print("\u662f\u81ea\u5df1\u53d1\u9001\u7684\u793c\u72692");
            } else {
                System.out.print("\u4e0d\u662f\u81ea\u5df1\u53d1\u9001\u7684\u793c\u72692");
                // An unset clear-screen value counts as false. INVISIBLE hides the root but keeps
                // its layout space.
                if (((Boolean) CommonExtKt.getValueOrDefault(getLiveViewModel().getClearModelOpenLive(), Boolean.FALSE)).booleanValue()) {
                    this.binding.rootLayout.setVisibility(View.INVISIBLE);
                    System.out.print("\u6e05\u5c4f2");
                } else {
                    this.binding.rootLayout.setVisibility(View.VISIBLE);
                    System.out.print("\u975e\u6e05\u5c4f2");
                }
            }
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(HSingApplication.getResString(R.string.lucky_gift_send));
            spannable.append("  ");
            // The image span covers the second of the two appended spaces. Example: a prefix of
            // length 4 gives length 6 after the spaces, so the span is [5, 6).
            int imgStartIndex = spannable.length() - 1;
            int imgEndIndex = spannable.length();
            // The tag is built before the coin text is appended, so it holds only the prefix, the
            // two spaces and the gift URL.
            this.binding.titleText.setTag(spannable.toString() + (liveMsgItem != null ? liveMsgItem.giftUrl : null));
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
            requestBuilder.url(liveMsgItem != null ? liveMsgItem.giftUrl : null);
            requestBuilder.size(this.iconSize, this.iconSize);
            ImageRequest request = requestBuilder.build();
            // The target gets the same builder and span range, with the default gift drawable as
            // fallback.
            ImageSpanTarget imageSpanTarget = new ImageSpanTarget(this.binding.titleText, spannable, imgStartIndex, imgEndIndex, this.iconSize, R.drawable.ic_default_gift);
            ImageLoader.getInstance().loadInto(request, imageSpanTarget);
            LRoomUserInfo lRoomUserInfo;
            this.binding.contentText.setText((liveMsgItem == null || (lRoomUserInfo = liveMsgItem.fromUser) == null) ? null : lRoomUserInfo.nick);
            this.binding.headPortrait.setUserInfoFromLRoom(liveMsgItem != null ? liveMsgItem.fromUser : null);
            final long startTime = System.currentTimeMillis();
            System.out.print("OnCommMsg \u5f00\u59cb\u52a0\u8f7d " + startTime + "\n");
            // The callback is attached after playback starts; each announcement replaces the
            // previous callback.
            this.binding.svgaView.playAsset("lucky_gift_lottery.svga");
            this.binding.svgaView.setCallback(new SVGACallback() {
                @Override // com.opensource.svgaplayer.SVGACallback
                public void onFinished() {
                    System.out.print("OnCommMsg onFinished " + System.currentTimeMillis() + "\n");
                }

                @Override // com.opensource.svgaplayer.SVGACallback
                public void onPause() {
                    System.out.print("OnCommMsg onPause " + System.currentTimeMillis() + "\n");
                }

                @Override // com.opensource.svgaplayer.SVGACallback
                public void onRepeat() {
                    long currentTimeMillis = System.currentTimeMillis();
                    System.out.print("OnCommMsg onRepeat " + currentTimeMillis + "\n");
                    if (!idle) {
                        System.out.print("OnCommMsg \u7ed3\u675f\u52a0\u8f7d " + currentTimeMillis + "\n");
                        System.out.print("OnCommMsg \u8017\u65f6 " + (currentTimeMillis - startTime) + "\n");
                        idle = true;
                        currentItem = null;
                        binding.rootLayout.setVisibility(View.GONE);
                        binding.svgaView.stopAnimation();
                    }
                }

                @Override // com.opensource.svgaplayer.SVGACallback
                public void onStep(int frame, double percentage) {
                    System.out.print("OnCommMsg onStep " + System.currentTimeMillis() + " ---------- " + frame + " --------------- " + percentage + " \n");
                }
            });
            // Appending at the end leaves the image range computed earlier pointing at the same
            // space.
            spannable.append(" ");
            // coinNum is formatted into the reward string; when the item is null, null is passed
            // instead.
            spannable.append(StringFormatter.format2(HSingApplication.getResString(R.string.lucky_gift_get_1), liveMsgItem != null ? Integer.valueOf(liveMsgItem.coinNum) : null));
            // The text is set at once with the span range reserved; the image load is handled
            // separately by the ImageSpanTarget.
            this.binding.titleText.setText(spannable);
        }
    }
}
