/*
 * Shows a banner for each user who enters the room, one at a time, and slides it across the screen
 * from the left. Callers push users with enqueue. While the view is attached, a background
 * QueueThread polls the queue every 500 ms. Whenever the shared volatile ready flag is set, the
 * thread clears it and posts showUserInfo to the main thread. showUserInfo styles the banner by
 * noble tier and VIP status, computes TextWidth and starts the animator. The animator's end
 * listener hides the banner and sets ready again, which lets the next user through.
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

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class KRoomEnterTextView extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Unbounded thread-safe queue, because enqueue may be called from any thread while QueueThread
     * polls it.
     */
    private LinkedBlockingQueue<KRoomUserInfo> pendingQueue;
    private ValueAnimator animator;
    private Rect textBounds = new Rect();
    /**
     * True when no banner is showing or waiting to show. It is cleared on QueueThread and set on
     * the main thread in onAnimationEnd, so it is volatile.
     */
    private volatile boolean ready = true;
    private UserNickTextView nickView;
    private TextView vipView;
    private TextView contentView;
    private View container;
    private QueueThread queueThread;
    /**
     * Estimated banner width in pixels. The animation starts at -TextWidth, so the banner begins
     * that far left of the screen edge.
     */
    private int TextWidth;

    public KRoomEnterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = LayoutInflater.from(context).inflate(R.layout.textview_kroom_enter, this, false);
        container.setVisibility(View.GONE);
        vipView = container.findViewById(R.id.vip);
        contentView = container.findViewById(R.id.content);
        nickView = container.findViewById(R.id.name);
        pendingQueue = new LinkedBlockingQueue<>();
        addView(container);
    }

    /**
     * Builds the animator once; later calls only swap in the new start value, so the update and
     * end listeners are registered a single time. It starts a ValueAnimator and changes view
     * state, so it must run on the main thread.
     */
    private void startAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofInt(-TextWidth, ScreenUtil.getScreenWidth());
            // The evaluator splits the run by fraction into three phases. Up to 0.1 it follows a
            // decelerating parabola from startValue to center - 50. Up to 0.9 it drifts linearly
            // and ends exactly at center. After that it follows an accelerating parabola from
            // center to endValue - 50. For -480 to 1080 (center 300) the phases run -480 to 250,
            // then about 256 to 300, then 300 to 1030.
            animator.setEvaluator(new TypeEvaluator<Integer>() {
                float factor = 0.25f; //插值系数

                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    // X position at which the banner is horizontally centered, halfway between
                    // -TextWidth and the screen width: screen 1080 px and TextWidth 480 px give 300.
                    final float center = (startValue + endValue) / 2f;
                    // The last phase stops 50 px short of endValue, so the final frame is pinned
                    // to endValue itself.
                    if (fraction == 1) return endValue;

                    if (fraction <= 0.1) {
                        // Let t = fraction / 0.1 * factor, so t runs from 0 to factor. The
                        // +0.45*factor² term in the speed cancels the quadratic term at t =
                        // factor, so this phase lands on center - 50.
                        return (int) (0.5 * (-0.9 * (fraction / 0.1f * factor)) * (fraction / 0.1f * factor) + (center - startValue - 50 + 0.45f * factor * factor) / factor * (fraction / 0.1f * factor)) + startValue;
                    } else if (fraction <= 0.9) {
                        return (int) ((center - 50) + (fraction / 0.9 * 50));
                    } else {
                        // Let s = factor * (fraction - 0.9) / 0.1, which runs from 0 to factor.
                        // The start speed of 10 and the derived acceleration make the value reach
                        // endValue - 50 at s = factor.
                        return (int) (center + 10 * (factor * ((fraction - 0.9f) / 0.1f)) + 0.5 * ((((int) (endValue - center - 50) - 10 * factor) * 2) / (factor * factor)) * ((factor * ((fraction - 0.9f) / 0.1f))) * (factor * ((fraction - 0.9f) / 0.1f)));
                    }
                }
            });
            animator.setDuration(2500);
            animator.addUpdateListener(this);
            // Visibility follows the run: the banner is shown on start and hidden on end. ready is
            // released only at the end, including when onDetachedFromWindow calls end().
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    container.setVisibility(View.GONE);
                    ready = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    container.setVisibility(View.VISIBLE);
                }
            });
        } else {
            animator.setIntValues(-TextWidth, ScreenUtil.getScreenWidth());
        }
        animator.start();
    }

    /**
     * Runs on the main thread through the handler post. Integer.valueOf throws on a non-numeric
     * noble type. A type outside 100–600 in steps of 100 leaves bgRes at 0, which falls through to
     * the plain rounded backgrounds below.
     */
    private void showUserInfo(final KRoomUserInfo userInfo) {
        int bgRes = 0;
        if (userInfo.getPropers().getIs_noble()) {
            switch (Integer.valueOf(userInfo.getPropers().getNb_type())) {
                case 100:
                    bgRes = R.drawable.noble_enter_baron;
                    userInfo.isVip();
                    break;
                case 200:
                    bgRes = R.drawable.noble_enter_viscount;
                    break;
                case 300:
                    bgRes = R.drawable.noble_enter_count;
                    break;
                case 400:
                    bgRes = R.drawable.noble_enter_marquis;
                    break;
                case 500:
                    bgRes = R.drawable.noble_enter_duke;
                    break;
                case 600:
                    bgRes = R.drawable.noble_enter_emperor;
                    break;
            }
            nickView.setText(userInfo.getNick());
            nickView.setTextColor(0xFFF7D14C);
            contentView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.who_enter_room_s), ""));
        } else {
            nickView.setText(userInfo.getNick());
            nickView.setTextColor(0xFFF7D14C);
            contentView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.who_enter_room_s), ""));
        }
        // Measures nick plus message as one string with contentView's paint, so the nick is
        // measured at the message's text size; only the width is used.
        contentView.getPaint().getTextBounds(nickView.getText().toString() + contentView.getText().toString(), 0, nickView.getText().length() + contentView.getText().length(), textBounds);
        if (userInfo.isVip()) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.vip_tag_s), userInfo.getVipLevel()));
            // There are four layouts. Noble backgrounds take their padding from the drawable
            // itself, and plain ones use fixed dp padding. Each adds a fixed dp amount to the
            // measured text width, larger when the VIP tag is shown.
            if (userInfo.getPropers().getIs_noble() && bgRes != 0) {
                container.setBackgroundResource(bgRes);
                // Reads the drawable's own padding, such as a nine-patch's content insets, and
                // applies it to the container.
                Drawable drawable = getResources().getDrawable(bgRes);
                Rect rect = new Rect();
                drawable.getPadding(rect);
                container.setPaddingRelative(rect.left, rect.top, rect.right, rect.bottom);
                TextWidth = ScreenUtil.dpToPx(126) + textBounds.width();
            } else {
                container.setBackgroundResource(R.drawable.shape_29px_round_blackx);
                container.setPaddingRelative(ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(9.33f), ScreenUtil.dpToPx(2));
                TextWidth = ScreenUtil.dpToPx(42.67f) + textBounds.width();
            }
        } else {
            vipView.setVisibility(View.GONE);
            if (userInfo.getPropers().getIs_noble() && bgRes != 0) {
                container.setBackgroundResource(bgRes);
                Drawable drawable = getResources().getDrawable(bgRes);
                Rect rect = new Rect();
                drawable.getPadding(rect);
                container.setPaddingRelative(rect.left, rect.top, rect.right, rect.bottom);
                TextWidth = ScreenUtil.dpToPx(94) + textBounds.width();
            } else {
                container.setBackgroundResource(R.drawable.shape_29px_round_redx);
                container.setPaddingRelative(ScreenUtil.dpToPx(9.33f), ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(9.33f), ScreenUtil.dpToPx(2));
                TextWidth = ScreenUtil.dpToPx(18.67f) + textBounds.width();
            }
        }
        startAnimation();
    }

    /**
     * Callable from any thread. The user waits in the queue until QueueThread finds ready set.
     */
    public void enqueue(KRoomUserInfo userInfo) {
        pendingQueue.add(userInfo);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // getAnimatedValue holds the evaluator's Integer; setX places the container at that x
        // relative to this view.
        int left = (int) animation.getAnimatedValue(); //移动值
        container.setX(left);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        queueThread = new QueueThread();
        queueThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop by flag. The thread may sleep up to 500 ms before it sees the flag, and
        // it clears the queue again on exit. Ending a running animation fires onAnimationEnd,
        // which hides the banner and resets ready for a later attach.
        super.onDetachedFromWindow();
        queueThread.stopped = true;
        queueThread = null;
        pendingQueue.clear();
        if (animator != null && !ready) {
            animator.end();
        }
    }

    class QueueThread extends Thread {
        public volatile boolean stopped = false;

        @Override
        public void run() {
            super.run();
            while (!stopped) {
                // Only this thread clears ready, and each pass takes at most one user, so a new
                // banner is requested only after the previous one has ended.
                if (pendingQueue.size() > 0 && ready) {
                    ready = false;
                    final KRoomUserInfo userInfo = pendingQueue.poll();
                    if (userInfo != null) {
                        // View work belongs on the main thread, so the banner is shown through the
                        // main handler rather than here.
                        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showUserInfo(userInfo);
                            }
                        });
                    }
                }
                try {
                    // Polling interval, so the gap between two banners is the animation length
                    // plus up to 500 ms.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            pendingQueue.clear();
        }
    }
}
