/*
 * Shows an entry banner when a room member arrives. One of the three bind methods makes the view
 * visible, fills the tip text and avatar, picks a background (an SVGA asset or a static drawable)
 * from the member's flags, and then starts the slide-in. The slide-in lasts 500 ms. When it ends,
 * its listener posts the slide-out 2100 ms later on a main-thread handler. The slide-out lasts 400
 * ms, then hides the view and calls the finish listener. The bind methods dereference mBinding, so
 * they depend on onFinishInflate having inflated the layout first.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LayoutEnterBayWindowBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.StringFormatter;

/**
 * 观众进房时的入场横幅
 */
public final class EnterBayWindowView extends ConstraintLayout {

    /**
     * Both animations are rebuilt by startEnterAnimation on every bind, so each entry gets fresh
     * objects and listeners.
     */
    private TranslateAnimation translateAnimationEndToMiddle;
    private TranslateAnimation translateAnimationMiddleToStart;

    /**
     * Main-looper handler that runs the delayed slide-out, so startAnimation is called on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LayoutEnterBayWindowBinding mBinding;

    /**
     * Single optional listener; every call site checks it for null first.
     */
    private FinishListener mOnFinishListener;

    public interface FinishListener {
        void onEnterFinished();
        void onDetached();
    }

    public EnterBayWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterBayWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initEndToMiddleAnimation() {
        // A fromX of 1 relative to self starts the banner one full view width to the right of its
        // place and ends it at 0. For example, a 300 px wide banner starts shifted +300 px. Y
        // stays unchanged.
        translateAnimationEndToMiddle = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        translateAnimationEndToMiddle.setDuration(500);
        translateAnimationEndToMiddle.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }

            
            @Override
            public void onAnimationEnd(Animation animation) {
                // postAtTime takes an uptimeMillis-based time, so the delay is added to
                // SystemClock.uptimeMillis(). The whole pass is about 500 + 2100 + 400 = 3000 ms.
                long enterInMillis = SystemClock.uptimeMillis() + 2100L;// 停留2.1秒
                handler.postAtTime(new Runnable() {
                    @Override
                    public final void run() {
                        // The runnable reads the field when it runs, so it starts whichever
                        // slide-out animation is current at that moment.
                        startAnimation(translateAnimationMiddleToStart);
                    }
                }, enterInMillis);

            }

            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    private void initMiddleToStartAnimation() {
        // Moves from 0 to -1 view widths, so the banner leaves to the left.
        translateAnimationMiddleToStart = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        translateAnimationMiddleToStart.setDuration(400);
        translateAnimationMiddleToStart.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }

            
            @Override
            public void onAnimationEnd(Animation animation) {
                // No fillAfter is set, so the view would jump back into place when the animation
                // ends. Hiding it here keeps it off screen until the next bind.
                CommonExtKt.invisible(EnterBayWindowView.this);
                if (mOnFinishListener != null) {
                    mOnFinishListener.onEnterFinished();
                }
            }

            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The slide-out must exist before the slide-in can end, because the slide-in's end listener
     * posts it. Both are therefore built before the first animation starts.
     */
    private void startEnterAnimation() {
        initEndToMiddleAnimation();
        initMiddleToStartAnimation();
        startAnimation(translateAnimationEndToMiddle);
    }


    /**
     * Accepts null. The nick passed to the formatter becomes null, and the normal background is
     * chosen. Noble takes priority over VIP, and VIP over normal.
     */
    public void bindKRoomUserInfo(KRoomUserInfo kRoomUserInfo) {
        CommonExtKt.visible(this);
        String tips = StringFormatter.format2(
                HSingApplication.getResString(R.string.enter_bay_window_tips),
                kRoomUserInfo != null ? kRoomUserInfo.getNick() : null);
        mBinding.tvEnterBayWindowTips.setText(tips);
        mBinding.headPortrait.setKRoomUserInfo(kRoomUserInfo);
            // 设置背景图片
        KRoomUserInfo.Propers propers = kRoomUserInfo != null ? kRoomUserInfo.getPropers() : null;
        // Boxed Boolean. The null check before unboxing treats a missing flag as not noble.
        final Boolean isNoble = propers != null ? propers.getIs_noble() : null;
        if (isNoble != null && isNoble) {
            // 贵族等级
            mBinding.svgaImage.playAsset("svga_enter_bay_window_noble.svga");
        } else if (kRoomUserInfo!=null&&kRoomUserInfo.isVip()) {
            // vip
            mBinding.svgaImage.setImageResource(R.drawable.ic_enter_bay_window_vip);
        } else {
            // 普通
            mBinding.svgaImage.setImageResource(R.drawable.ic_enter_bay_window_normal);
        }
        startEnterAnimation();
    }

    /**
     * Checks guard_type first: 1 plays the platinum asset and 2 the silver one. Any other value,
     * or missing propers, falls through to the same noble, VIP and normal order as the K-room
     * variant.
     */
    public void bindLRoomUserInfo(LRoomUserInfo lRoomUserInfo) {
        CommonExtKt.visible(this);
        String tips = StringFormatter.format2(
                HSingApplication.getResString(R.string.enter_bay_window_tips),
                lRoomUserInfo != null ? lRoomUserInfo.nick : null);
        mBinding.tvEnterBayWindowTips.setText(tips);
        mBinding.headPortrait.setLRoomUserInfo(lRoomUserInfo);
        // 设置背景图片
        LRoomUserInfo.KProperty propers = lRoomUserInfo != null ? lRoomUserInfo.getPropers() : null;
        if (propers != null && propers.getGuard_type() == 1) {
            mBinding.svgaImage.playAsset("svga_enter_bay_window_platinum.svga");
        } else if (propers != null && propers.getGuard_type() == 2) {
            mBinding.svgaImage.playAsset("svga_enter_bay_window_silver.svga");
        } else {
            final Boolean isNoble = propers != null ? propers.getIs_noble() : null;
            if (isNoble != null && isNoble) {
                // 贵族等级
                mBinding.svgaImage.playAsset("svga_enter_bay_window_noble.svga");
            } else if (lRoomUserInfo!=null&&lRoomUserInfo.isVip()) {
                // vip
                mBinding.svgaImage.setImageResource(R.drawable.ic_enter_bay_window_vip);
            } else {
                // 普通
                mBinding.svgaImage.setImageResource(R.drawable.ic_enter_bay_window_normal);
            }
        }
        startEnterAnimation();
    }

    /**
     * Plain user info has no rank flags, so this variant always uses the normal background.
     */
    public void bindUserInfo(UserInfo userInfo) {
        CommonExtKt.visible(this);
        String tips = StringFormatter.format2(
                HSingApplication.getResString(R.string.enter_bay_window_tips),
                userInfo != null ? userInfo.nick : null);
        mBinding.tvEnterBayWindowTips.setText(tips);

        mBinding.headPortrait.setUserInfo(userInfo);

        mBinding.svgaImage.setImageResource(R.drawable.ic_enter_bay_window_normal);

        startEnterAnimation();
    }

    public FinishListener getMOnFinishListener() {
        return mOnFinishListener;
    }

    /**
     * Replaces any previous listener. Passing null turns off both callbacks.
     */
    public void setMOnFinishListener(FinishListener listener) {
        this.mOnFinishListener = listener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts hidden until a bind call makes it visible.
        setVisibility(View.INVISIBLE);
        // Inflates with attachToRoot true, so the layout's views become children of this
        // ConstraintLayout.
        mBinding = ((LayoutEnterBayWindowBinding) DataBindingUtil.inflate(
                LayoutInflater.from(getContext()), R.layout.layout_enter_bay_window, this, true));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        System.out.print("onDetachedFromWindow");
        if (mOnFinishListener != null) {
            // Lets the owner react when the banner is detached, separately from a normal finish.
            mOnFinishListener.onDetached();
        }
    }

}
