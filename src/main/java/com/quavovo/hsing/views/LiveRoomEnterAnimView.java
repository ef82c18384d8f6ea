/*
 * Plays an entrance banner for users joining a live room, one user at a time. Callers enqueue user
 * records from any thread, and a background EnterQueueThread checks every 500 ms whether the
 * banner is idle; if it is, the thread takes the next user and posts showUser to the main handler.
 * showUser fills in the name, VIP tag and background, estimates the banner width, and then starts
 * a slide animation that moves the banner across the screen. The volatile idle flag is shared by
 * both threads: the worker clears it before posting and the animator's end listener sets it again,
 * so the next user waits until the current banner ends. The worker thread lives from attach to
 * detach.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.ViewExtKt;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 房间观众进入动画
 */
public class LiveRoomEnterAnimView extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Read in onAnimationStart, so it must be set in onFinishInflate before any banner plays;
     * onFinishInflate runs only when this view is inflated from XML.
     */
    private LiveViewModel viewModel;
    private View rootView;
    private TextView vipTag;
    private TextView contentText;
    private UserNickTextView nickText;

    /**
     * Estimated banner width in pixels, set by showUser and used for both the centring offset and
     * the animator's start value.
     */
    private int viewWidth;
    private EnterQueueThread thread;
    private LinkedBlockingQueue<LRoomUserInfo> queue;
    private Rect textBounds = new Rect();
    private ValueAnimator animator;
    /**
     * True means no banner is playing and the worker may take the next user.
     */
    private volatile boolean idle = true;
    /**
     * Left X in pixels that centres the banner on screen.
     */
    private float offset;


    public LiveRoomEnterAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without attaching, so it can be hidden before being added as the only child; it
        // stays GONE until an animation starts.
        rootView = LayoutInflater.from(context).inflate(R.layout.textview_kroom_enter, this, false);
        rootView.setVisibility(GONE);
        vipTag = rootView.findViewById(R.id.vip);
        contentText = rootView.findViewById(R.id.content);
        nickText = rootView.findViewById(R.id.name);

        queue = new LinkedBlockingQueue<>();
        addView(rootView);
    }

    private void startAnimation() {
        // Centre position from the latest width, for example a 1080 px screen and a 400 px banner
        // give (1080 - 400) / 2 = 340.
        offset = (ScreenUtil.getScreenWidth() - viewWidth) * 1.f / 2;
        // One animator is built on first use and reused. Its evaluator reads the offset computed
        // on the latest call.
        if (animator == null) {
            // Animates the banner's X from fully off the left edge (-viewWidth) to fully off the
            // right edge (screen width).
            animator = ValueAnimator.ofInt(-viewWidth, ScreenUtil.getScreenWidth());
            animator.setEvaluator(new TypeEvaluator<Integer>() {
                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    // Three phases over 2500 ms: the first 10% eases in from off screen to offset
                    // - 50, the middle 80% drifts 50 px to offset, and the last 10% speeds off
                    // towards endValue; fraction 1 returns endValue exactly, so the banner ends
                    // off screen.
                    if (fraction == 1) {
                        return endValue;
                    }
                    if (fraction <= 0.1) {
                        // At fraction 0.1 the inner time is 0.25 and the two quadratic terms
                        // cancel, leaving offset - 50; with start -400 and offset 340 that is 290.
                        return (int) (((offset - startValue - 50) - (-0.9f * 0.25f * 0.25f / 2)) / 0.25f * (fraction / 0.1f * 0.25f) + 0.5 * (-0.9f) * (fraction / 0.1f * 0.25f) * (fraction / 0.1f * 0.25f)) + startValue;
                    } else if (fraction <= 0.9) {
                        // Linear drift: with offset 340, fraction 0.5 gives (int)(290 + 50 * 0.5 /
                        // 0.9) = 317, and fraction 0.9 gives 340.
                        return (int) ((offset - 50) + 50 * (fraction / 0.9));
                    } else {
                        // Starts at offset when fraction is 0.9 and accelerates with a quadratic
                        // term scaled by the distance left to endValue.
                        return (int) (offset + 10 * ((fraction - 0.9f) / 0.1f * 0.25f)
                                + 0.5 * (((int) (endValue - offset - 50) - 2.5f) * 2 / 0.0625f) * ((fraction - 0.9f) / 0.1f * 0.25f) * ((fraction - 0.9f) / 0.1f * 0.25f));
                    }
                }
            });
            animator.setDuration(2500);
            animator.addUpdateListener(this);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hiding the banner and setting idle lets the worker take the next queued user
                    // on its next check.
                    rootView.setVisibility(GONE);
                    idle = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // In clear mode the banner still runs but stays hidden, and idle is still
                    // reset at the end.
                    if (!viewModel.isClearModelOpen())
                        rootView.setVisibility(VISIBLE);
                }
            });
        } else {
            // The start and end values follow the new viewWidth, as the offset above does.
            animator.setIntValues(-viewWidth, ScreenUtil.getScreenWidth());
        }
        animator.start();
    }

    /**
     * Runs on the main thread through the worker's post; it picks background, padding and width
     * from the noble and VIP flags, then starts the slide.
     */
    private void showUser(LRoomUserInfo userInfo) {
        int backgroundDrawable = 0;
        if (userInfo.getPropers().getIs_noble()) {
            // A type with no matching case leaves backgroundDrawable at 0.
            int type = Integer.valueOf(userInfo.getPropers().getNb_type());
            switch (type) {
                case 100: // 男爵
                    backgroundDrawable = R.drawable.noble_enter_baron;
                    userInfo.isVip();
                    break;
                case 200: // 子爵
                    backgroundDrawable = R.drawable.noble_enter_viscount;
                    break;
                case 300: // 伯爵
                    backgroundDrawable = R.drawable.noble_enter_count;
                    break;
                case 400: // 侯爵
                    backgroundDrawable = R.drawable.noble_enter_marquis;
                    break;
                case 500: // 公爵
                    backgroundDrawable = R.drawable.noble_enter_duke;
                    break;
                case 600: // 皇帝
                    backgroundDrawable = R.drawable.noble_enter_emperor;
                    break;
                default:
                    break;
            }

            nickText.setText(userInfo.getNick());
            nickText.setTextColor(0xFFF7D14C);
            contentText.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.who_enter_room_s), ""));
        } else {
            nickText.setText(userInfo.getNick());
            nickText.setTextColor(0xFFF7D14C);
            contentText.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.who_enter_room_s), ""));
        }
        // Measures nick and content as one string with the content text's paint; only its width is
        // used, so the fixed dp added below must cover the tag, padding and background.
        contentText.getPaint().getTextBounds(nickText.getText().toString() + contentText.getText().toString(), 0, nickText.getText().length() + contentText.getText().length(), textBounds);

        if (userInfo.isVip()) {
            vipTag.setVisibility(VISIBLE);
            vipTag.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.vip_tag_s), userInfo.getVipLevel()));

            if (userInfo.getPropers().getIs_noble()) {
                // A 0 resource from an unmatched noble type removes the background, and the
                // padding below then becomes all zero.
                rootView.setBackgroundResource(backgroundDrawable);

                // Padding is taken from the drawable so that the text sits inside the noble
                // frame's own insets.
                Drawable drawable = backgroundDrawable != 0 ? getResources().getDrawable(backgroundDrawable) : null;

                Rect bgPadding = new Rect();
                if (drawable != null) drawable.getPadding(bgPadding);
                rootView.setPaddingRelative(bgPadding.left, bgPadding.top, bgPadding.right,
                        bgPadding.bottom);

                // Extra width per case: 126 dp for VIP nobles, 42.67 dp for VIP non-nobles, 94 dp
                // for non-VIP nobles and 18.67 dp for the rest.
                viewWidth = textBounds.width() + ScreenUtil.dpToPx(126);
            } else {
                rootView.setBackgroundResource(R.drawable.shape_29px_round_blackx);

                rootView.setPaddingRelative(ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2),
                        ScreenUtil.dpToPx(9.33f), ScreenUtil.dpToPx(2));
                viewWidth = textBounds.width() + ScreenUtil.dpToPx(42.67f);
            }
        } else {
            vipTag.setVisibility(GONE);

            if (userInfo.getPropers().getIs_noble()) {
                rootView.setBackgroundResource(backgroundDrawable);

                Drawable drawable = backgroundDrawable != 0 ? getResources().getDrawable(backgroundDrawable) : null;

                Rect bgPadding = new Rect();
                if (drawable != null) drawable.getPadding(bgPadding);
                rootView.setPaddingRelative(bgPadding.left, bgPadding.top, bgPadding.right,
                        bgPadding.bottom);

                viewWidth = textBounds.width() + ScreenUtil.dpToPx(94);

            } else {
                rootView.setBackgroundResource(R.drawable.shape_29px_round_redx);
                rootView.setPaddingRelative(ScreenUtil.dpToPx(9.33f), ScreenUtil.dpToPx(2.0f),
                        ScreenUtil.dpToPx(9.33f), ScreenUtil.dpToPx(2));
                viewWidth = textBounds.width() + ScreenUtil.dpToPx(18.67f);
            }
        }

        // startAnimation reads viewWidth, so it must run after one of the branches above has set
        // it.
        startAnimation();
    }

    /**
     * May be called from any thread; the queue thread shows the users one at a time.
     */
    public void enqueue(LRoomUserInfo userInfo) {
        // offer on this unbounded queue does not block; entries wait until the worker finds the
        // banner idle.
        queue.offer(userInfo);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int currentValue = (Integer) animation.getAnimatedValue();

        // The animated value is an absolute X within this layout, not a translation.
        rootView.setX(currentValue);
    }

    class EnterQueueThread extends Thread {
        /**
         * Set on the main thread by onDetachedFromWindow; the loop sees it after its current
         * sleep, so within about 500 ms.
         */
        public volatile boolean stopped = false;

        @Override
        public void run() {
            super.run();

            while (!stopped) {
                // idle is cleared here on the worker before posting, so the next check cannot post
                // a second user while showUser is still pending.
                if (queue.size() > 0 && idle) {
                    idle = false;
                    LRoomUserInfo user = queue.poll();

                    if (user != null) {
                        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showUser(user);
                            }
                        });
                    }
                }

                try {
                    // Polling interval, so a new banner can start up to 500 ms after the previous
                    // one ends.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Drops any users still queued when the thread stops.
            queue.clear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new worker is created on each attach, because the previous one was flagged stopped on
        // detach.
        thread = new EnterQueueThread();
        thread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        thread.stopped = true;
        thread = null;
        queue.clear();

        if (animator != null && !idle) {
            // end() jumps to the final value and fires onAnimationEnd, which hides the banner and
            // sets idle back to true for the next attach.
            animator.end();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Shares the live room's LiveViewModel through the service's ViewModel owner.
        viewModel = new ViewModelProvider(LiveRoomService.companion.getInstance().getViewModelOwner()).get(LiveViewModel.class);
        // Turning clear mode on hides a running banner at once; turning it off does not show the
        // banner again.
        viewModel.getClearModelOpenLive().observe(ViewExtKt.getLifecycleOwner(this), isOpen -> {
            if (isOpen)
                rootView.setVisibility(GONE);
        });
    }

}
