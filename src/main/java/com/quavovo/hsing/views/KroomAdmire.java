/*
 * Shows a rounded translucent pill that alternates between a primary text with optional icon
 * (admireText) and a secondary string (admireTextString). A background thread started on attach
 * polls every 200 ms. When readyToSwitch is set, it posts a toggle to the main thread that
 * animates the width to the precomputed width of the next text, applies it and slides the content
 * in; 4000 ms later the content slides out, and the end of that slide sets readyToSwitch again.
 * Widths come from measureWidth or setImageAdmire and from measureStringWidth, so those calls must
 * come before the texts cycle. With no secondary string, the pill stays on the primary text
 * without sliding.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

public class KroomAdmire extends RelativeLayout implements Animation.AnimationListener, Runnable {
    private TextView textView;
    private ImageView iconView;
    private CharSequence admireText;
    private String admireTextString;
    private boolean showIcon;
    private boolean iconOnRight;
    private int iconResLeft;
    private int iconResRight;
    private float textWidth, textWidthString;
    private LinearLayout contentLayout;
    private TranslateAnimation slideInAnim;
    private TranslateAnimation slideOutAnim;
    private float paddingStart = ScreenUtil.dpToPxFloat(10);
    private float paddingEnd = ScreenUtil.dpToPxFloat(10);
    private boolean imageMode;
    /**
     * 0 selects the primary text and 1 the secondary; it is volatile because the polling thread
     * reads it.
     */
    private volatile int textIndex = 0;
    /**
     * Handshake between the poll loop and the animations: the loop claims it and the end of
     * slide-out or applyText releases it.
     */
    private volatile boolean readyToSwitch = true;
    private volatile boolean detached;
    /**
     * The poll loop keeps running only while it is the thread stored here, so a re-attach retires
     * the older thread.
     */
    private volatile Thread pollThread;
    public KroomAdmire(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Slides the content from one parent height below up into place. fillAfter keeps the final
        // position, and both animations report to this view as listener.
        slideInAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        slideInAnim.setFillAfter(true);
        slideInAnim.setDuration(300);
        slideInAnim.setAnimationListener(this);

        // Moves the content up by one parent height, out of view.
        slideOutAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f);
        slideOutAnim.setFillAfter(true);
        slideOutAnim.setDuration(300);
        slideOutAnim.setAnimationListener(this);

        contentLayout = findViewById(R.id.kroom_admire_ll);
        textView = findViewById(R.id.kroom_admire_tv);
        iconView = findViewById(R.id.kroom_admire_iv);
        BackgroundBuilder.ShapeBuilder.setView(KroomAdmire.this)
                .setSolidColor(HSingApplication.getResColor(R.color.black_20), ScreenUtil.dpToPx(14));
    }

    /**
     * imageMode stops setIconVisibility from replacing the icon background. The width reserves a
     * fixed 15 dp icon slot plus 10 dp and both paddings.
     */
    public void setImageAdmire(CharSequence text, String icon) {
        imageMode = true;
        admireText = text;
        showIcon = true;
        ImageLoader.getInstance().showUrl(iconView, icon);
        textWidth = textView.getPaint().measureText(admireText.toString())
                + ScreenUtil.dpToPx(10) + ScreenUtil.dpToPxFloat(15) + paddingStart + paddingEnd;
    }

    /**
     * Counting one dp as one pixel, a 100 px text with icon gives 100 + 10 + 12.67 + 10 + 10 =
     * 142.67, returned as 142; the icon slot is 23.3 dp instead when appName is "wekara".
     */
    public int measureWidth(CharSequence text, boolean show, int layoutId) {
        this.showIcon = show;
        admireText = text;
        iconResLeft = layoutId;

        textWidth = textView.getPaint().measureText(admireText.toString()) + ScreenUtil.dpToPx(10);
        if (show)
            textWidth += ScreenUtil.dpToPxFloat((UrlConfig.appName.equals("wekara") ? 21.3f : 10.67f) + 2);
        textWidth = textWidth + paddingStart + paddingEnd;
        return (int)textWidth;
    }

    public int measureStringWidth(String text, boolean show, int layoutId) {
        this.iconOnRight = show;
        admireTextString = text;
        iconResRight = layoutId;

        // A null string returns 0 and leaves textWidthString unchanged; animateWidthAndApply then
        // falls back to textWidth.
        if (admireTextString == null) return 0;

        textWidthString = textView.getPaint().measureText(admireTextString) + ScreenUtil.dpToPx(10);
        if (show)
            textWidthString += ScreenUtil.dpToPxFloat((UrlConfig.appName.equals("wekara") ? 21.3f : 10.67f) + 2);
        textWidthString = textWidthString + paddingStart + paddingEnd;
        return (int) textWidthString;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Slide-in ending schedules slide-out after 4 s; slide-out ending frees the loop for the
        // next switch.
        if (animation == slideInAnim) {
            ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.startAnimation(slideOutAnim);
                }
            }, 4000);
        } else if (animation == slideOutAnim) {
            readyToSwitch = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // Each attach starts a new polling thread, which ends once detached is set or a newer
        // thread replaces it.
        pollThread = new Thread(this);
        pollThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;

        if (slideInAnim != null)
            slideInAnim.cancel();

        if (slideOutAnim != null)
            slideOutAnim.cancel();
    }

    @Override
    public void run() {
        // Ends once the view is detached or a newer thread has replaced this one in pollThread.
        while (!detached && pollThread == Thread.currentThread()) {
            if (readyToSwitch) {
                readyToSwitch = false;
                ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (textIndex == 0)
                            textIndex = 1;
                        else
                            textIndex = 0;
                        animateWidthAndApply(textIndex, admireText, admireTextString,
                                showIcon, iconOnRight, textWidth, textWidthString);
                    }
                });
            } else {
                // Between switches while the primary text shows, each poll posts a check that
                // applies a changed primary text and resizes to textWidth; an unchanged text
                // returns early.
                if (textIndex == 0) {
                        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (textIndex != 0 || admireText == null
                                        || textView.getText().toString().equals(admireText.toString()))
                                    return;
                                getLayoutParams().width = (int) textWidth;
                                requestLayout();
                                textView.setText(admireText);
                                iconView.setVisibility(showIcon ? VISIBLE : GONE);
                            }
                        });
                }
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * textView here is the secondary string and shwoIcon its icon flag. The width animation is
     * skipped when there is nothing to animate: equal widths or a zero target width.
     */
    private synchronized void animateWidthAndApply(int index, CharSequence textString,
                           String textView, boolean show, boolean shwoIcon,
                           float textWidth, float textWidthString) {
        // The width animates from the measured width to the target while the content is hidden.
        // The text is applied when the width animation ends.
        int oldWidth = getMeasuredWidth();
        float newWidth;
        if (index == 0 || textView == null)
            newWidth = textWidth;
        else
            newWidth = textWidthString;

        // An int measured width is compared with a float, so 142 against 142.67 still animates.
        if (oldWidth == newWidth || (index == 0 && textWidth == 0) || (index != 0 && textWidthString == 0))
            applyText(index, textString, textView, show, shwoIcon);
        else if (index == 0 || textView != null) {
            contentLayout.setVisibility(GONE);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(oldWidth, newWidth);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    getLayoutParams().width = (int) val;
                    requestLayout();
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getLayoutParams().width = (int) newWidth;
                    requestLayout();
                    contentLayout.setVisibility(VISIBLE);
                    applyText(index, textString, textView, show, shwoIcon);
                }
            });
            valueAnimator.start();
        } else
            applyText(index, textString, textView, show, shwoIcon);
    }

    /**
     * A null secondary string falls back to the primary text and resets textIndex to 0, so
     * setIconVisibility picks the left resource. Without a secondary string no slide runs and
     * readyToSwitch is released at once.
     */
    private synchronized void applyText(int index, CharSequence textString, String textView, boolean show, boolean showIcon) {
        if (index == 0) {
            this.textView.setText(textString);
            setIconVisibility(show);
        } else if (textView != null) {
            this.textView.setText(textView);
            setIconVisibility(showIcon);
        } else {
            textIndex = 0;
            this.textView.setText(textString);
            setIconVisibility(show);
        }

        if (textView != null)
            contentLayout.startAnimation(slideInAnim);
        else {
            contentLayout.clearAnimation();
            readyToSwitch = true;
        }
    }

    private void setIconVisibility(boolean show) {
        // Uses the textIndex field, not the index parameter, to choose between the left and right
        // resources.
        if (!imageMode) {
            if (textIndex == 0)
                iconView.setBackgroundResource(iconResLeft);
            else
                iconView.setBackgroundResource(iconResRight);
        }
        iconView.setVisibility(show ? VISIBLE : GONE);
    }
}
