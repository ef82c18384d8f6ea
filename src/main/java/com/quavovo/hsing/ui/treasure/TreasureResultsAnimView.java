/*
 * Shows a queue of draw results as a banner; results arrive from event 10012 or from
 * enqueueResult. The class is its own Runnable on the main handler, and each run does one of three
 * things. It slides the banner in with the first queued result, swaps the text vertically to the
 * next result while the banner is on screen, or slides the banner out when the queue is empty.
 * isIdle lets a new result schedule a run only when none is pending. canShowNext records whether
 * the banner has fully left, which selects a slide-in over a swap. Each result stays about four
 * seconds before the next run.
 */
package com.quavovo.hsing.ui.treasure;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.TreasureResult;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.views.marquee.MarqueeHSingTextView;

import java.util.ArrayList;
import java.util.List;

public class TreasureResultsAnimView extends ConstraintLayout implements Runnable, EventBus.EventListener {

    private Context context;

    private int containerWidth;

    private TreasureResult result;
    private MarqueeHSingTextView noticeText;
    private ConstraintLayout container;

    /**
     * Results waiting to be shown. showNextResult removes the head once its text is set.
     */
    private List<TreasureResult> queue;
    private boolean isIdle; //是否空闲状态>>>>>>动画是否执行完,可以接收新加入的结果
    private boolean canShowNext; //当前结果是否已经展示完毕
    /**
     * 18 dp in pixels: how far the text moves vertically when one result replaces another.
     */
    private int offsetY; //滚动偏移距离
    /**
     * Captured in the constructor. slideVertical uses baseX as its fixed X delta and baseY as the
     * Y origin.
     */
    private float baseY; //基点 y坐标
    private float baseX;

    public TreasureResultsAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_treasure_winner_notice2, this);
        noticeText = findViewById(R.id.mHSingTextXView);
        container = findViewById(R.id.mConstraintLayout);
        // Registered for type 10012 only and unregistered in onDetachedFromWindow.
        EventBus.getInstance().register(this, 10012);
        offsetY = ScreenUtil.dpToPx(18);
        baseY = noticeText.getY();
        baseX = noticeText.getX();
        containerWidth = ScreenUtil.getScreenWidth();
        queue = new ArrayList<>();
        isIdle = true;
        canShowNext = true;
        // Starts hidden, with the container sized to the screen width. slideIn repeats the sizing
        // and reveals the container.
        setVisibility(GONE);
        //reset
        updateWidth();
        container.setVisibility(GONE);
    }

    private void showNextResult() {
        // An empty queue leaves the current text in place.
        if (queue.size() == 0) {
            return;
        }
        LogUtil.logDebug("TreasureResultsAnimView", "当前队列数:" + queue.size());
        TreasureResult nextResult = queue.get(0);
        result = nextResult;
        if (result == null) {
            return;
        }
        //update text
        if (result.getLucky_uid() == 0) {
            setNoWinnerText();
        } else {
            setWinnerText();
        }
        // 停止滚动
        noticeText.stopScroll();
        LogUtil.logDebug("TreasureResultAnimation", noticeText.getText().toString());
        // The head is removed only after its text is set.
        queue.remove(0);
    }

    /**
     * The old text rises out over 500 ms. After 500 ms the next result is set and rises in from 18
     * dp below, and that show animation schedules the next run.
     */
    private void cycleResult(){
        slideVertical(noticeText, false, 500);
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextResult();
                slideVertical(noticeText, true, 500);
            }
        }, 500);
    }

    private void setWinnerText() {
        String name = result.getLucky_name();
        String prize = String.valueOf(result.getPrize());
        String template = ResourceHelper.getInstance().getString(R.string.treasure_winner_notice);
        String text = TextUtil.format2(template, name, prize);
        ForegroundColorSpan spc = new ForegroundColorSpan(Color.parseColor("#F8C36A"));
        SpannableString spannableString = new SpannableString(text);
        // When the winner template wraps the name in 「」, the span covers both brackets, hence +
        // 2. Otherwise the span covers the name alone, and is skipped if the name isn't found.
        int start = text.indexOf("「" + name + "」");
        int end = start + name.length() + 2;
        if (start < 0) {
            start = text.indexOf(name);
            end = start + name.length();
        }
        if (start >= 0) {
            spannableString.setSpan(spc, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        noticeText.setText(spannableString);
    }

    private void setNoWinnerText() {
        String prize = String.valueOf(result.getPrize());
        String template = ResourceHelper.getInstance().getString(R.string.treasure_none_winner_notice);
        String text = TextUtil.format2(template, prize);
        noticeText.setText(text);
    }

    /**
     * Sizes the container to containerWidth (the screen width), pinned to the parent's start.
     */
    private void updateWidth(){
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(containerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        container.setLayoutParams(layoutParams);
    }

    private void slideIn(){
        // canShowNext stays false until slideOut ends, so any run in between swaps the text
        // instead of sliding in again.
        canShowNext = false;
        setVisibility(VISIBLE);
        updateWidth();
        container.setVisibility(VISIBLE);
        // The whole view slides in from one screen width to the right over 2 s, speeding up. Its
        // end schedules the next run 4 s later.
        TranslateAnimation animation = new TranslateAnimation(ScreenUtil.getScreenWidth(),
                0, 0, 0);
        animation.setDuration(2000);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.logDebug("showEnterAnimation", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scheduleHide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    private void slideOut(){
        // Moves the view one screen width left over 2 s. Only when this ends does canShowNext
        // become true and the view hide.
        noticeText.stopScroll();
        TranslateAnimation animation = new TranslateAnimation(0, -ScreenUtil.getScreenWidth(),0,0);
        animation.setDuration(2000);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.logDebug("showLiveAnimation", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.logDebug("showLiveAnimation", "onAnimationEnd");
                canShowNext = true;
                container.setVisibility(GONE);
                TreasureResultsAnimView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    private void scheduleHide(){
        // Posts this object's run. The 4 s delay is how long each result stays before the next
        // step.
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(this, 4000);
    }

    private void slideVertical(View view, boolean show, int duration) {
        float fromY, toY;
        // Show moves the text from 18 dp below baseY up to baseY. Hide moves it from baseY to 18
        // dp above, so results always travel upward.
        if (show) {
            fromY = baseY + offsetY;
            toY = baseY;
        } else {
            fromY = baseY;
            toY = baseY - offsetY;
        }
        TranslateAnimation anim = new TranslateAnimation(baseX, baseX, fromY, toY);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    view.setVisibility(VISIBLE);
                    // Scheduling the next run here means the 4 s counts from the moment the new
                    // text starts rising in.
                    scheduleHide();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    view.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    public void enqueueResult(TreasureResult result) {
        // The outer view becomes visible at once, but the banner container only appears when
        // slideIn runs.
        setVisibility(VISIBLE);
        if (queue == null) {
            queue = new ArrayList<>();
        }
        queue.add(result);
        LogUtil.logDebug("TreasureAnimationArea", "加入队列，闲置状态:" + isIdle);
        // Only an idle view schedules a run, 2 s later. While busy, the result waits in the queue
        // and is picked up by the run that is already scheduled.
        if (isIdle) {
            isIdle = false;
            ThreadPoolManager.getInstance().getMainHandler().postDelayed(this, 2000);
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        if (event.type == 10012) {
            // The payload is cast to TreasureResult, so a 10012 event has to carry one.
            enqueueResult((TreasureResult) event.data);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void run() {
        // An empty queue marks the view idle and slides it out, with no further run scheduled.
        // Otherwise the head is shown: with a slide-in if the banner has fully left, or a vertical
        // swap if it is still on screen. Both of these paths post run again after 4 s.
        if (queue.size() == 0) {
            isIdle = true;
            slideOut();
        } else {
            isIdle = false;
            if (canShowNext) {
                showNextResult();
                slideIn();
            } else {
                cycleResult();
            }
        }
    }
}
