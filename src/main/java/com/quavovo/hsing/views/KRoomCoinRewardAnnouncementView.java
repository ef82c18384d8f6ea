/*
 * Shows a queue of coin-reward announcements, one at a time, in a banner. Messages arrive from
 * EventBus on onEvent and go into an unbounded queue. A background thread wakes every 500 ms.
 * Whenever `ready` is true, it takes the next message and posts it to a main-looper Handler, whose
 * handleMessage calls showAnnouncement. showAnnouncement fills the banner and starts an SVGA
 * animation, and the animation's first repeat hides the banner and sets `ready` back to true,
 * which lets the next message through. onFinishInflate must run first, because it builds the
 * binding and the handler that the thread and display code read.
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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.ProfileCardBaseBinding;
import com.opensource.svgaplayer.SVGACallback;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ImageSpanTarget;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.concurrent.LinkedBlockingQueue;

import kotlin.jvm.internal.Intrinsics;

public final class KRoomCoinRewardAnnouncementView extends ConstraintLayout implements Runnable, Handler.Callback, EventBus.EventListener {
    private final int giftIconSize;
    /**
     * Unbounded, so put in onEvent never waits for space; it is cleared on detach, which drops any
     * announcements not yet shown.
     */
    private final LinkedBlockingQueue<MsgItem> pendingQueue;
    private ProfileCardBaseBinding binding;
    private Handler mHandler;
    /**
     * Set only on detach; once true, the worker loop ends on its next check.
     */
    private volatile boolean notCancled;
    /**
     * Handshake flag shared by the worker thread and the main thread: the worker clears it before
     * taking a message, and only the animation's onRepeat sets it true again, so at most one
     * banner is shown at a time.
     */
    private volatile boolean ready;
    private Thread workerThread;

public KRoomCoinRewardAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Computed once and used for both the width and height of the gift-image request and the
        // span target.
        this.giftIconSize = ScreenUtil.dpToPx(23.04f);
        this.ready = true;
        this.pendingQueue = new LinkedBlockingQueue<>();
    }

public KRoomCoinRewardAnnouncementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.giftIconSize = ScreenUtil.dpToPx(23.04f);
        this.ready = true;
        this.pendingQueue = new LinkedBlockingQueue<>();
    }
/**
 * Runs on the main thread through handleMessage; a null msg still shows the banner, with no nick,
 * no gift URL and a null coin argument.
 */
private final void showAnnouncement(MsgItem msg) {
        String fromUserNick;
        KRoomUserInfo fromUser;
        synchronized (this) {
            // Cleared again here as well as in run, so the flag is false for the whole time this
            // banner is on screen.
            this.ready = false;
            ProfileCardBaseBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            ViewGroup rootLayout = binding.rootLayout;
            Intrinsics.checkNotNullExpressionValue(rootLayout, "mBinding.clLiveRewardAnnounce");
            rootLayout.setVisibility(View.VISIBLE);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(HSingApplication.getResString(R.string.lucky_gift_send));
            sb.append("  ");
            int imgEndIndex = sb.length();
            // The image range covers the second of the two appended spaces: if the text is 5
            // chars, the length becomes 7, giving start 6 and end 7.
            int imgStartIndex = imgEndIndex - 1;
            ProfileCardBaseBinding binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            TextView giftText = binding2.titleText;
            Intrinsics.checkNotNullExpressionValue(giftText, "mBinding.tvCoinRewardGift");
            StringBuilder tag = new StringBuilder();
            tag.append(sb);
            tag.append(msg != null ? msg.giftUrl : null);
            // The tag is the text so far followed by the gift URL, or by "null" when there is no
            // message.
            giftText.setTag(tag.toString());
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.url(msg != null ? msg.giftUrl : null);
            builder.size(this.giftIconSize, this.giftIconSize);
            ImageRequest imageRequest = builder.build();
            ProfileCardBaseBinding binding3 = this.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            HSingTextXView giftTextView = binding3.titleText;
            // The target receives the same builder plus the one-character range and the default
            // gift drawable, so the loaded image can be placed over that space.
            ImageSpanTarget target = new ImageSpanTarget(giftTextView, sb, imgStartIndex, imgEndIndex, this.giftIconSize, R.drawable.ic_default_gift);
            ImageLoader.getInstance().loadInto(imageRequest, target);
            ProfileCardBaseBinding binding4 = this.binding;
            if (binding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            TextView userNameText = binding4.contentText;
            Intrinsics.checkNotNullExpressionValue(userNameText, "mBinding.tvCoinRewardUserName");
            fromUserNick = null;
            // fromUserNick stays null when either msg or its fromUser is null, and a null passed
            // to setText shows empty text.
            if (msg != null && (fromUser = msg.fromUser) != null) {
                fromUserNick = fromUser.getNick();
            }
            userNameText.setText(fromUserNick);
            ProfileCardBaseBinding binding5 = this.binding;
            if (binding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            binding5.headPortrait.setUserInfoFromKRoom(msg != null ? msg.fromUser : null);
            ProfileCardBaseBinding binding6 = this.binding;
            if (binding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            binding6.svgaView.playAsset("lucky_gift_lottery.svga");
            ProfileCardBaseBinding binding7 = this.binding;
            if (binding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            // A new callback replaces the previous one on every announcement, so only the current
            // banner reacts to repeats.
            binding7.svgaView.setCallback(new SVGACallback() {
                @Override
                public void onRepeat() {
                    // After one full loop hide the banner and let the worker thread take the next item
                    if (!ready) {
                        // Testing !ready first means only the first repeat hides the banner; the
                        // worker thread can then dispatch the next message on its next 500 ms
                        // check.
                        ready = true;
                        ProfileCardBaseBinding repeatBinding = KRoomCoinRewardAnnouncementView.this.binding;
                        if (repeatBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        }
                        ViewGroup repeatRootLayout = repeatBinding.rootLayout;
                        Intrinsics.checkNotNullExpressionValue(repeatRootLayout, "mBinding.clLiveRewardAnnounce");
                        repeatRootLayout.setVisibility(View.GONE);
                        repeatBinding.svgaView.stopAnimation();
                    }
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onStep(int frame, double percentage) {
                }
            });
            // The coin text is appended after the image range was fixed, so the span indices still
            // point at the placeholder space.
            sb.append(" ");
            Object[] formatArgs = new Object[1];
            // coinNum is boxed to fill the single format argument of the lucky_gift_get_1 string.
            formatArgs[0] = msg != null ? Integer.valueOf(msg.coinNum) : null;
            sb.append(StringFormatter.format2(HSingApplication.getResString(R.string.lucky_gift_get_1), formatArgs));
            ProfileCardBaseBinding binding8 = this.binding;
            if (binding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            HSingTextXView giftTextView2 = binding8.titleText;
            Intrinsics.checkNotNullExpressionValue(giftTextView2, "mBinding.tvCoinRewardGift");
            giftTextView2.setText(sb);
        }
    }
private final void initBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int resId = R.layout.layout_live_coin_reward_announcement;
        // attachToParent is true, so the inflated layout is added straight into this view.
        ViewDataBinding inflated = DataBindingUtil.inflate(inflater, resId, this, true);
        Intrinsics.checkNotNullExpressionValue(inflated, "DataBindingUtil.inflate(…announcement, this, true)");
        this.binding = (ProfileCardBaseBinding) inflated;
        BackgroundBuilder.BuilderFactory backgroundBuilderFactory = BackgroundBuilder.factory;
        ProfileCardBaseBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }
        TextView userNameText = binding.contentText;
        Intrinsics.checkNotNullExpressionValue(userNameText, "mBinding.tvCoinRewardUserName");
        BackgroundBuilder userNameBackgroundBuilder = backgroundBuilderFactory.create(userNameText);
        int[] userNameColors = {HSingApplication.getResColor(R.color.color_00b55744), HSingApplication.getResColor(R.color.color_e6b55744), HSingApplication.getResColor(R.color.color_00b55744)};
        // Horizontal three-stop gradient behind the user name, with the first and last stops
        // sharing one color and a different middle stop.
        userNameBackgroundBuilder.setBackground(userNameColors, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0f, 0, 0);
        ProfileCardBaseBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }
        TextView giftText = binding2.titleText;
        Intrinsics.checkNotNullExpressionValue(giftText, "mBinding.tvCoinRewardGift");
        BackgroundBuilder giftBackgroundBuilder = backgroundBuilderFactory.create(giftText);
        int[] giftColors = {HSingApplication.getResColor(R.color.color_00000000), HSingApplication.getResColor(R.color.black_30), HSingApplication.getResColor(R.color.color_00000000)};
        giftBackgroundBuilder.setBackground(giftColors, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0f, 0, 0);
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        try {
            Integer type = message != null ? message.type : null;
            // Only events whose type is 6158, the same code registered in onFinishInflate, are
            // queued; any other type is ignored.
            if (type != null && type.intValue() == 6158) {
                // LinkedBlockingQueue rejects null, so an event with null data throws
                // NullPointerException here, and that is rethrown unchanged.
                this.pendingQueue.put((MsgItem) message.data);
            }
        } catch (Throwable e) {
            // Lets a checked InterruptedException from put escape an interface method that
            // declares no exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        // Runs on the main looper, because the handler is built on it; returning true marks the
        // message as consumed.
        showAnnouncement((MsgItem) msg.obj);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop, discards queued messages and unsubscribes. The interrupt wakes the
        // thread if it is blocked in take or sleep.
        this.notCancled = true;
        this.pendingQueue.clear();
        EventBus.getInstance().unregister(this);
        if (this.workerThread != null) {
            this.workerThread.interrupt();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initBinding();
        // Built before the thread starts, because run reads mHandler as soon as it has a message.
        this.mHandler = new Handler(Looper.getMainLooper(), this);
        // Registration and the thread both start here and are undone in onDetachedFromWindow.
        EventBus.getInstance().register(this, 6158);
        this.workerThread = new Thread(this);
        this.workerThread.start();
    }

    @Override
    public void run() {
        try {
            while (!this.notCancled) {
                if (this.ready) {
                    // Cleared before take, so after one dispatch the loop keeps sleeping until
                    // onRepeat sets it true again.
                    this.ready = false;
                    // Blocks while the queue is empty. An interrupt here throws
                    // InterruptedException, which ends the thread.
                    MsgItem msg = (MsgItem) this.pendingQueue.take();
                    if (msg != null) {
                        Message message = Message.obtain();
                        message.obj = msg;
                        Handler handler = this.mHandler;
                        if (handler == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mHandler");
                        }
                        handler.sendMessage(message);
                    }
                }
                // Polling interval: after onRepeat frees the banner, the next message is
                // dispatched within about 500 ms.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            // Any exception, an interrupt included, ends the loop for good; nothing restarts the
            // thread except a fresh onFinishInflate.
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring or wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is unchecked at run time, so the throwable passes
        // through as is; the declared return type only lets callers write throw.
        throw (T) thrown;
    }
}
