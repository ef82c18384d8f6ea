/*
 * Shows a guide bubble: a text view with a direction-specific nine-patch background, inside a
 * full-screen transparent popup. The constructor builds the content and fixes the window size.
 * showAtLocation places the bubble by turning gravity and x/y into RelativeLayout gravity and
 * margins, shows the popup itself at the top-left corner, and, when animate is set, starts an
 * endless back-and-forth bounce. While the popup is shown, touches are passed on to the view given
 * as parent, and a finger lift closes the popup. guideDirection picks both the background and the
 * bounce axis and sign.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;

public class GuidePopupWindow extends PopupWindow {

    private Context context;
    private TextView textView;
    /**
     * The view passed to showAtLocation, which receives every touch on the popup; it stays null if
     * only showAtLocationDirect is used.
     */
    private View anchorView;

    private int animationCount = 0;

    public boolean visible = false;

    /**
     * Direction codes for guideDirection: guideDrawableRes maps each to its own background, and
     * showAtLocation maps each to a bounce.
     */
    public final static int GUIDE_LEFT     = 0;
    public final static int GUIDE_UPPER    = 1;
    public final static int GUIDE_RIGHT    = 2;
    public final static int GUIDE_LOWER    = 3;
    public final static int GUIDE_ZUOSHANG = 4;
    public final static int GUIDE_YOUSHANG = 5;
    public final static int GUIDE_ZUOXIA   = 6;
    public final static int GUIDE_YOUXIA   = 7;

    private int guideDirection;
    private boolean animate = true;

    public GuidePopupWindow(Context context, int guideDirection, String text, boolean animate) {
        super(context);

        this.context = context;
        this.guideDirection = guideDirection;
        this.animate = animate;

        View view = buildContentView(text);
        setContentView(view);

        // The window covers the whole screen, so the bubble is placed by margins inside the
        // content layout rather than by the popup's own position.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With clipping off, the window may extend past the screen bounds instead of being fitted
        // inside them.
        setClippingEnabled(false);

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Until showAtLocation has set an anchor, returning false lets the popup handle
                // the touch normally.
                if (anchorView == null){
                    return false;
                }
                // Each event goes to the anchor first, so the screen underneath keeps responding
                // while the guide is up; the anchor's result is what the popup reports.
                boolean ret = anchorView.dispatchTouchEvent(motionEvent);
                // A finger lift anywhere closes the guide, after the anchor has already seen it.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    dismiss();
                }
                return ret;
            }
        });
    }

    /**
     * Moves the text view horizontally by pixel offsets for 500 ms, and fill-after holds the end
     * point. The end listener starts the reverse leg, so animateX(0, 10dp) goes 0 to 10dp, back to
     * 0, and so on.
     */
    private void animateX(final int from, final int to){//from 开始  to 结束
        TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateX(to, from);//结束时从结尾动画到开始位置,循环重复
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationCount++;
        if (textView != null){
            textView.startAnimation(animation);
        }
    }

    /**
     * Vertical twin of animateX: a positive to moves down, so animateY(0, 10dp) bobs between the
     * start and 10dp below it.
     */
    private void animateY(final int from, final int to){
        TranslateAnimation animation = new TranslateAnimation(0, 0, from, to);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateY(to, from);//结束时从结尾动画到开始位置,循环重复
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationCount++;
        if (textView != null){
            textView.startAnimation(animation);
        }
    }

    /**
     * Gives the background for guideDirection, or 0 for a code outside the eight constants;
     * buildContentView reads it once for padding and once as the text background.
     */
    private int guideDrawableRes() {
        switch (guideDirection) {
            case GUIDE_LEFT:
                return R.drawable.guide_left;
            case GUIDE_UPPER:
                return R.drawable.guide_upper;
            case GUIDE_RIGHT:
                return R.drawable.guide_right;
            case GUIDE_LOWER:
                return R.drawable.guide_lower;
            case GUIDE_ZUOSHANG:
                return R.drawable.guide_zuoshang;
            case GUIDE_YOUSHANG:
                return R.drawable.guide_youshang;
            case GUIDE_ZUOXIA:
                return R.drawable.guide_zuoxia;
            case GUIDE_YOUXIA:
                return R.drawable.guide_youxia;
            default:
                return 0;
        }
    }

    private View buildContentView(String text){
        Rect padding = new Rect();
        // The drawable is cast to a nine-patch and its padding read, so the text sits inside the
        // bubble's content area.
        NinePatchDrawable background = ((NinePatchDrawable) context.getResources().getDrawable(guideDrawableRes()));
        background.getPadding(padding);

        textView = new HSingTextXView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.pure_white));
        textView.setTextSize(13.3f);
        textView.setLineSpacing(1, 1.1f);
        textView.setText(text);
        textView.setBackgroundResource(guideDrawableRes());
        // Padding is the nine-patch padding plus 5.33dp extra at start and end; relative padding
        // mirrors in right-to-left layouts.
        textView.setPaddingRelative(padding.left + ScreenUtil.dpToPx(5.33f), padding.top,
                padding.right + ScreenUtil.dpToPx(5.33f), padding.bottom);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The RelativeLayout wrapper lets showAtLocation move the bubble using the parent's
        // gravity and the child's margins.
        relativeLayout.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return relativeLayout;
    }

    /**
     * Errors from the platform dismiss are logged and swallowed rather than passed to the caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Exception e){
            LogUtil.logWarn("GuidePopupWindow", e.getMessage());
        }
        animationCount = 12;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setOnContentClickListener(View.OnClickListener listener){
        getContentView().setOnClickListener(listener);
    }

    public void setOnTextClickListener(View.OnClickListener listener){
        textView.setOnClickListener(listener);
    }

    public void setText(String text){
        textView.setText(text);
    }

    /**
     * Shows the popup at the given spot with no anchor, margins or bounce, so touches are not
     * forwarded unless an earlier showAtLocation set the anchor.
     */
    public void showAtLocationDirect(@NonNull View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAtLocation(@NonNull View parent, int gravity, int x, int y) {
        // The anchor is recorded first, so the touch interceptor can forward events as soon as the
        // window is up.
        anchorView = parent;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        ((RelativeLayout) textView.getParent()).setGravity(gravity);
        // For example, TOP|START with x=20 and y=100 gives topMargin 100 and start margin 20. Only
        // relative START/END set a horizontal margin, because plain LEFT or RIGHT lack the
        // relative bit and match neither test.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            params.topMargin = y;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            // The navigation bar height is added, so y=50 with a 48px bar gives a 98px bottom
            // margin.
            params.bottomMargin = y + ScreenUtil.getNavigationBarHeight(context);
        }
        if ((gravity & Gravity.START) == Gravity.START) {
            params.setMarginStart(x);
        }else if ((gravity&Gravity.END) == Gravity.END){
            params.setMarginEnd(x);
        }
        // The margins were changed in place, so both views are asked to lay out again.
        textView.getParent().requestLayout();
        textView.requestLayout();

        try {
            // The window always goes at the top-left corner with no offset; placement comes only
            // from the margins set above.
            super.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
            // If showing fails, no bounce is started.
            return;
        }

        if (!animate) return;

        // LEFT and RIGHT bounce horizontally by +10dp and -10dp. UPPER, GUIDE_ZUOSHANG and
        // GUIDE_YOUSHANG bounce by +10dp vertically, and LOWER, GUIDE_ZUOXIA and GUIDE_YOUXIA by
        // -10dp. An unknown code starts nothing.
        switch (guideDirection){
            case GUIDE_LEFT:animateX(0, ScreenUtil.dpToPx(10));break;
            case GUIDE_UPPER:animateY(0, ScreenUtil.dpToPx(10));break;
            case GUIDE_RIGHT:animateX(0, ScreenUtil.dpToPx(-10));break;
            case GUIDE_LOWER:animateY(0, ScreenUtil.dpToPx(-10));break;
            case GUIDE_ZUOSHANG:animateY(0, ScreenUtil.dpToPx(10));break;
            case GUIDE_YOUSHANG:animateY(0, ScreenUtil.dpToPx(10));break;
            case GUIDE_ZUOXIA:animateY(0, ScreenUtil.dpToPx(-10));break;
            case GUIDE_YOUXIA:animateY(0, ScreenUtil.dpToPx(-10));break;
        }

    }
}
