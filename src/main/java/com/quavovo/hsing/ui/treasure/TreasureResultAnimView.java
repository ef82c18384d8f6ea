/*
 * Plays a one-shot banner for a single draw result. The whole view slides in across the screen,
 * the notice text scrolls through the container, and the view slides out again. setData has to
 * store the result before startAnimation2, which keeps the listener and starts the enter slide.
 * Each animation's end starts the next step. The listener receives 1 when the enter slide starts
 * and 3 when the exit slide ends. Every horizontal direction is mirrored when UrlConfig reports a
 * right-to-left language.
 */
package com.quavovo.hsing.ui.treasure;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.TreasureResult;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.HSingTextXView;

public class TreasureResultAnimView extends IAnimationAreaView {

    private Context context;

    /**
     * Milliseconds of scrolling per whole 13 dp of text width; scrollText uses it to size the
     * duration.
     */
    private int scrollSpeed = 162;
    /**
     * Zero until the container has a measured width. The layout listener in startWhenLaidOut
     * relies on that zero to run scrollText only once.
     */
    private int containerWidth;

    private TreasureResult result;
    private HSingTextXView noticeText;
    private ConstraintLayout container;

    public TreasureResultAnimView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_treasure_winner_notice, this);
        noticeText = findViewById(R.id.mHSingTextXView);
        container = findViewById(R.id.mConstraintLayout);
    }

    private IAnimationAreaView.AnimationStateListener callback;
    private int textWidth;

    /**
     * 更新内容
     */
    private void updateContent() {
        // Without setData the inflated text is left unchanged.
        if (result == null) {
            return;
        }
        // A lucky_uid of 0 selects the template that takes only the prize; any other id also puts
        // the winner's name in the text.
        if (result.getLucky_uid() == 0) {
            setNoWinnerText();
        } else {
            setWinnerText();
        }
        LogUtil.logDebug("TreasureResultAnimation", noticeText.getText().toString());
    }

    private void setWinnerText() {
        String name = result.getLucky_name();
        String prize = String.valueOf(result.getPrize());
        String template = ResourceHelper.getInstance().getString(R.string.treasure_winner_notice);
        String text = TextUtil.format2(template, name, prize);
        ForegroundColorSpan spc = new ForegroundColorSpan(Color.parseColor("#F8C36A"));
        SpannableString spannableString = new SpannableString(text);
        // The name is looked up with one space on each side, and the span includes both spaces,
        // hence + 2. For name Ann found at index 10, the span covers 10 to 15.
        int start = text.indexOf(" " + name + " ");
        spannableString.setSpan(spc, start, start + name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeText.setText(spannableString);
    }

    /**
     * 控件宽度确定后，执行滚动动画
     */
    private void startWhenLaidOut(){
        // Drops the finished enter translation from the whole view before the text starts
        // scrolling.
        clearAnimation();
        containerWidth = container.getWidth();
        // A width of zero means the container has not been laid out. The listener stays
        // registered, so its containerWidth == 0 check keeps later layout passes from starting a
        // second scroll.
        if (containerWidth > 0) {
            scrollText();
        } else {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (containerWidth == 0 && container.getWidth() > 0) {
                        containerWidth = container.getWidth();
                        scrollText();
                    }
                }
            });
        }
    }

    private void setNoWinnerText() {
        String prize = String.valueOf(result.getPrize());
        String template = ResourceHelper.getInstance().getString(R.string.treasure_none_winner_notice);
        String text = TextUtil.format2(template, prize);
        noticeText.setText(text);
    }

    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>> start 跑马灯控件参数 start>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    /**
     * 设置公告条控件宽度并定位
     */
    private void applyTextLayout() {
        // Gives the notice the container's full width, pinned to the parent's start. scrollText
        // then narrows it to the text, and its cast depends on these being ConstraintLayout
        // params.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(containerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        noticeText.setLayoutParams(layoutParams);
    }

    /**
     * 进入动画
     */
    private void playEnterAnimation() {
        // Starts one screen width off to the right (left in RTL) and ends at the laid-out place,
        // over 2 s at constant speed.
        int fromX = UrlConfig.isRtlLanguage() ? -ScreenUtil.getScreenWidth() : ScreenUtil.getScreenWidth();
        TranslateAnimation animation = new TranslateAnimation(fromX, 0, 0, 0);
        animation.setDuration(2000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.logDebug("showEnterAnimation", "onAnimationStart");
                // The view becomes visible when the slide starts, so it is drawn for the whole
                // entry.
                TreasureResultAnimView.this.setVisibility(VISIBLE);
                if (callback != null) {
                    callback.onStateChanged(1);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.logDebug("showEnterAnimation", "onAnimationEnd");
                startWhenLaidOut();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    /**
     * 退出动画
     * <p>从当前位置平移一个屏幕宽度的距离
     */
    private void playExitAnimation() {
        int toX = UrlConfig.isRtlLanguage() ? ScreenUtil.getScreenWidth() : -ScreenUtil.getScreenWidth();
        TranslateAnimation animation = new TranslateAnimation(0, toX, 0, 0);
        animation.setDuration(2000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.logDebug("showLiveAnimation", "onAnimationStart");
                // The notice is hidden and its scroll cleared as soon as the exit begins, so only
                // the empty container slides away.
                noticeText.setVisibility(GONE);
                noticeText.clearAnimation();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.logDebug("showLiveAnimation", "onAnimationEnd");
                // The view is hidden before 3 is reported, so the listener only hears of the exit
                // once the view is gone.
                TreasureResultAnimView.this.setVisibility(GONE);
                clearAnimation();
                if (callback != null) {
                    callback.onStateChanged(3);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    private void scrollText() {
        applyTextLayout();
        updateContent();
        TextPaint tp = noticeText.getPaint();
        String s = noticeText.getText().toString();
        // Width comes from the plain string, so the colour span does not change it. 20 dp is added
        // as padding.
        textWidth = (int) tp.measureText(s);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) noticeText.getLayoutParams();
        layoutParams.width = textWidth + ScreenUtil.dpToPx(20);
        noticeText.setLayoutParams(layoutParams);
        int width = layoutParams.width;
        // Integer division happens first. At 3 px per dp, a 600 px text gives a width of 660, 660
        // / 39 = 16, and 16 × 162 = 2592 ms. Anything narrower than 13 dp gets a duration of 0.
        int time = width / ScreenUtil.dpToPx(13) * scrollSpeed;
        int fromX, toX;
        // In left-to-right layouts the text starts just past the container's right edge and ends
        // fully beyond its left edge. RTL runs the same path the other way.
        if (UrlConfig.isRtlLanguage()) {
            fromX = -textWidth;
            toX = containerWidth;
        } else {
            fromX = containerWidth;
            toX = -textWidth;
        }
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setDuration(time);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The exit slide begins only after the scroll has finished.
                playExitAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        noticeText.setVisibility(VISIBLE);
        noticeText.startAnimation(animation);
    }


    @Override
    public void startAnimation2(IAnimationAreaView.AnimationStateListener listener) {
        // Kept for the state reports made at the start of the enter slide and the end of the exit
        // slide.
        callback = listener;
        playEnterAnimation();
    }


    public void setData(TreasureResult result) {
        // Only stored here. It is read when the enter slide ends, so it must be set before
        // startAnimation2.
        this.result = result;
    }
}
