/*
 * Shows a nickname either in a plain or highlight colour or, for certain noble levels, in bold
 * with a three-stop gradient shader that an endless ValueAnimator slides across the text.
 * setNickText always clears the gradient and stops the animation, so for a noble user
 * setNobleLevel must be called after it for the shimmer to stay. The gradient field is shared with
 * the window callbacks: detaching cancels the animator, and reattaching restarts it only while a
 * gradient is set.
 */
package com.quavovo.hsing.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;

public class UserNickTextView extends HSingTextXView {
    private Context context;
    /**
     * Zero means not yet captured: the first call to setNobleLevel or setNickText fills it from
     * the current text colour, so a transparent colour set here is replaced then.
     */
    private int defaultColor;

    public UserNickTextView(Context context) {
        super(context);
        this.context = context;
    }

    public UserNickTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public UserNickTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
    }

    public void setDefaultColor(int color) {
        this.defaultColor = color;
    }

    // Slides the gradient across the text in an endless loop.
    private void restartShimmer() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null && valueAnimator.isStarted()) {
            this.animator.cancel();
        }
        Rect rect = new Rect();
        // The range is measured from the text as it is now; later text changes keep the old range
        // until the shimmer restarts.
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), rect);
        // The band starts 32.67 dp left of the text, fully outside it, and ends 32.67 dp past its
        // right edge.
        this.animator = ValueAnimator.ofFloat(-ScreenUtil.dpToPx(32.67f), ((float) rect.width()) + ScreenUtil.dpToPx(32.67f));
        // The duration is the travel distance, text width plus twice 32.67 dp, divided by 0.2, so
        // the band moves about 0.2 px per millisecond; for 200 px of text and 196 px of padding
        // that gives 396 / 0.2 = 1980 ms per pass.
        this.animator.setDuration((long) (((float) (rect.width() + ScreenUtil.dpToPx(65.34f))) / 0.2f));
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                if (UserNickTextView.this.gradient != null) {
                    Matrix matrix = new Matrix();
                    // Translating the shader matrix moves the gradient without rebuilding it; with
                    // CLAMP everything outside the band is painted in the edge colour noble_name.
                    matrix.setTranslate(floatValue, 0.0f);
                    UserNickTextView.this.gradient.setLocalMatrix(matrix);
                    UserNickTextView.this.invalidate();
                }
            }
        });
        this.animator.start();
    }

    public void setNobleLevel(boolean isNoble, int level) {
        // A non-noble caller is mapped to -1, which matches no gradient level and so takes the
        // reset branch.
        if (!isNoble) {
            level = -1;
        }
        if (this.defaultColor == 0) {
            this.defaultColor = getCurrentTextColor();
        }
        // Levels 200, 300, 400, 500 and 600 each build the same gradient; any other level only
        // clears the shader and restores the normal typeface, and only once an animator has been
        // created.
        if (level != 200) {
            if (level != 300) {
                if (level != 400) {
                    if (!(level == 500 || level == 600)) {
                        ValueAnimator valueAnimator = this.animator;
                        if (valueAnimator != null) {
                            getPaint().setShader(null);
                            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            this.animator.cancel();
                        }
                        return;
                    }
                    this.gradient = new LinearGradient(0.0f, 0.0f, ScreenUtil.dpToPx(32.67f), 0.0f, new int[]{this.context.getResources().getColor(R.color.noble_name), this.context.getResources().getColor(R.color.noble_text_light), this.context.getResources().getColor(R.color.noble_name)}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
                } else {
                    this.gradient = new LinearGradient(0.0f, 0.0f, ScreenUtil.dpToPx(32.67f), 0.0f, new int[]{this.context.getResources().getColor(R.color.noble_name), this.context.getResources().getColor(R.color.noble_text_light), this.context.getResources().getColor(R.color.noble_name)}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
                }
            } else {
                this.gradient = new LinearGradient(0.0f, 0.0f, ScreenUtil.dpToPx(32.67f), 0.0f, new int[]{this.context.getResources().getColor(R.color.noble_name), this.context.getResources().getColor(R.color.noble_text_light), this.context.getResources().getColor(R.color.noble_name)}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
            }
        } else {
            this.gradient = new LinearGradient(0.0f, 0.0f, ScreenUtil.dpToPx(32.67f), 0.0f, new int[]{this.context.getResources().getColor(R.color.noble_name), this.context.getResources().getColor(R.color.noble_text_light), this.context.getResources().getColor(R.color.noble_name)}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        }
        // Bold is applied before the shimmer starts so the bounds measured in restartShimmer match
        // the drawn text.
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        getPaint().setShader(this.gradient);
        restartShimmer();
    }

    private LinearGradient gradient;
    private ValueAnimator animator;

    public void setNickText(CharSequence text, boolean highlight) {
        if (this.defaultColor == 0) {
            this.defaultColor = getCurrentTextColor();
        }
        // Nulling the gradient keeps onAttachedToWindow from restarting the shimmer on plain text.
        this.gradient = null;
        super.setText(text);
        if (highlight) {
            setTextColor(this.context.getResources().getColor(R.color.red));
        } else {
            setTextColor(this.defaultColor);
        }
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        getPaint().setShader(null);
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null && valueAnimator.isStarted()) {
            this.animator.cancel();
        }
    }

    public int getDefaultColor() {
        return this.defaultColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.gradient != null) {
            restartShimmer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
