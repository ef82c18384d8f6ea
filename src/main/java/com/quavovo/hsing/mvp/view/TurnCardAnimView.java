/*
 * Plays a one-shot card reveal: a card fades and grows in, flips to show its face, then a rotating
 * glow and the prize (or an empty-card image) appear before everything fades out. onFinishInflate
 * inflates the layout into this view, caches the child views and hides them, so the view must come
 * from XML and be inflated before any other call. Callers are expected to call setAward before
 * playFlipAnimation, since showAwardState reads mAward. The callback set through setCallback is
 * told when the animator set ends, and cancelAnimation stops the set.
 */
package com.quavovo.hsing.mvp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvp.model.SignInAward;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

public final class TurnCardAnimView extends FrameLayout {

    private SignInAward mAward;

    private ConstraintLayout mRootView;
    private ImageView mRadianceIv;
    private ImageView mCardIv;
    private ImageView mBigCardGiftIv;
    private TextView mBigCardGiftNumTv;
    private ImageView mEmptyCardGiftIv;
    private AnimatorSet flipAnimator;
    @Nullable
    private Callback mCallback;

    /**
     * These default to the normal card images until setAward picks the gold set.
     */
    private int frontResId = R.drawable.sign_in_normal_card_front_big;
    private int backResId = R.drawable.sign_in_normal_card_back_big;

    /**
     * Shows the empty icon as placeholder, on error and when the URL is missing; it is used only
     * for the empty-card image.
     */
    private final ImageRequest imageOptions;

    @FunctionalInterface
    public interface Callback {
        void onFlipFinished();
    }

    public TurnCardAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.sign_in_empty_icon);
        builder.errorRes(R.drawable.sign_in_empty_icon);
        builder.placeholder(R.drawable.sign_in_empty_icon);
        imageOptions = builder.build();
    }

    public TurnCardAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.sign_in_empty_icon);
        builder.errorRes(R.drawable.sign_in_empty_icon);
        builder.placeholder(R.drawable.sign_in_empty_icon);
        imageOptions = builder.build();
    }

    public final void setAward(@NonNull SignInAward award, boolean isNormalCard) {
        this.mAward = award;
        this.frontResId = isNormalCard ? R.drawable.sign_in_normal_card_front_big : R.drawable.sign_in_gold_card_front_big;
        this.backResId = isNormalCard ? R.drawable.sign_in_normal_card_back_big : R.drawable.sign_in_gold_card_back_big;
    }

    /**
     * Leaves the root and every child transparent, so nothing shows until playFlipAnimation.
     */
    private void resetViews() {
        mRootView.setAlpha(0F);
        mCardIv.setAlpha(0F);
        mRadianceIv.setAlpha(0F);
        mBigCardGiftIv.setAlpha(0F);
        mBigCardGiftNumTv.setAlpha(0F);
        mEmptyCardGiftIv.setAlpha(0F);
    }

    public final void playFlipAnimation() {
        // A second call while the set is still running is ignored; after the set ends or is
        // cancelled, a fresh one is built.
        if (flipAnimator != null && flipAnimator.isStarted()) {
            return;
        }
        // Resets alphas and loads the card back and prize images before any animator starts.
        showAwardState();

        flipAnimator = new AnimatorSet();
        // 升起
        ObjectAnimator alphaAnimCard1 = ObjectAnimator.ofFloat(mCardIv, "alpha", 0F, 1F);
        alphaAnimCard1.setDuration(300);
        // 消失
        ObjectAnimator alphaAnimCard2 = ObjectAnimator.ofFloat(mCardIv, "alpha", 1F, 0F);
        alphaAnimCard2.setDuration(300);
        // Every fade-out shares a 3200 ms delay and lasts 300 ms, ending at 3500 ms, when the 3500
        // ms glow rotation also finishes.
        alphaAnimCard2.setStartDelay(3300 - 100);
        // 缩放
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mCardIv, "scaleX", 0.6F, 1f);
        scaleXAnim.setDuration(300);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mCardIv, "scaleY", 0.6F, 1f);
        scaleYAnim.setDuration(300);

        // The flip is a view Animation, not part of the set, so it is started by hand at 300 ms
        // when the fade-in ends. It runs 1200 ms and swaps to frontResId 800 ms in, at about 1100
        // ms overall.
        alphaAnimCard1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FlipAnimation flipAnimation = new FlipAnimation(mCardIv, frontResId);
                // Pins the card at full opacity for the flip.
                mCardIv.setAlpha(1F);
                mCardIv.startAnimation(flipAnimation);
            }
        });
        // 显示光芒
        ObjectAnimator alphaAnimRadiance1 = ObjectAnimator.ofFloat(mRadianceIv, "alpha", 0F, 1F);
        alphaAnimRadiance1.setDuration(400);
        // Starts at 1100 ms, the moment the flip swaps the card image, and fades in over 400 ms.
        alphaAnimRadiance1.setStartDelay(300 + 300 + 500);
        // 消失
        ObjectAnimator alphaAnimRadiance2 = ObjectAnimator.ofFloat(mRadianceIv, "alpha", 1F, 0F);
        alphaAnimRadiance2.setDuration(300);
        alphaAnimRadiance2.setStartDelay(3300 - 100);
        // 旋转
        ObjectAnimator rotationAnimRadiance = ObjectAnimator.ofFloat(mRadianceIv, "rotation", 0F, 360F);
        rotationAnimRadiance.setDuration(3500);
        // 显示卡里的礼物
        ObjectAnimator alphaAnimGift1 = ObjectAnimator.ofFloat(mBigCardGiftIv, "alpha", 0F, 1F);
        alphaAnimGift1.setDuration(300);
        // The prize and its count fade in from 1300 ms, during the last part of the flip, which
        // ends at 1500 ms.
        alphaAnimGift1.setStartDelay(1300);
        // 消失
        ObjectAnimator alphaAnimGift2 = ObjectAnimator.ofFloat(mBigCardGiftIv, "alpha", 1F, 0F);
        alphaAnimGift2.setDuration(300);
        alphaAnimGift2.setStartDelay(3300 - 100);
        // 礼物数量
        ObjectAnimator alphaAnimGiftNum1 = ObjectAnimator.ofFloat(mBigCardGiftNumTv, "alpha", 0F, 1F);
        alphaAnimGiftNum1.setDuration(300);
        alphaAnimGiftNum1.setStartDelay(1300);
        // 消失
        ObjectAnimator alphaAnimGiftNum2 = ObjectAnimator.ofFloat(mBigCardGiftNumTv, "alpha", 1F, 0F);
        alphaAnimGiftNum2.setDuration(300);
        alphaAnimGiftNum2.setStartDelay(3300 - 100);
        // 空卡
        ObjectAnimator alphaAnimEmptyGift1 = ObjectAnimator.ofFloat(mEmptyCardGiftIv, "alpha", 0F, 1F);
        alphaAnimEmptyGift1.setDuration(300);
        // Fades in alongside the prize views; showAwardState leaves only one of the two visible.
        alphaAnimEmptyGift1.setStartDelay(1300);
        // 消失
        ObjectAnimator alphaAnimEmptyGift2 = ObjectAnimator.ofFloat(mEmptyCardGiftIv, "alpha", 1F, 0F);
        alphaAnimEmptyGift2.setDuration(300);
        alphaAnimEmptyGift2.setStartDelay(3300 - 100);

        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A local copy makes the null check and the call use the same reference.
                // AnimatorSet also calls onAnimationEnd after cancel, so cancelAnimation triggers
                // this too.
                Callback callback = mCallback;
                if (callback != null) {
                    callback.onFlipFinished();
                }
            }
        });

        // playTogether and each play call add animators with no ordering between them, so all of
        // them start together and are timed only by their own start delays.
        flipAnimator.playTogether(alphaAnimCard1, scaleXAnim, scaleYAnim);
        flipAnimator.play(alphaAnimCard2);
        flipAnimator.play(alphaAnimRadiance1);
        flipAnimator.play(alphaAnimRadiance2);
        flipAnimator.play(rotationAnimRadiance);
        flipAnimator.play(alphaAnimGift1);
        flipAnimator.play(alphaAnimGiftNum1);
        flipAnimator.play(alphaAnimEmptyGift1);
        flipAnimator.play(alphaAnimGift2);
        flipAnimator.play(alphaAnimGiftNum2);
        flipAnimator.play(alphaAnimEmptyGift2);

        flipAnimator.start();
    }

    @SuppressLint("SetTextI18n")
    private void showAwardState() {
        mRootView.setAlpha(1F);
        mCardIv.setAlpha(0F);
        mRadianceIv.setAlpha(0F);
        mBigCardGiftIv.setAlpha(0F);
        mBigCardGiftNumTv.setAlpha(0F);
        mEmptyCardGiftIv.setAlpha(0F);
        mCardIv.setImageResource(backResId);
        mRadianceIv.setImageResource(R.drawable.sign_in_radiance_big);
        // hasGift means a type above 0. Otherwise the empty-card view is shown, still loading
        // mAward.url but with the empty icon as fallback.
        if (mAward.hasGift()) {
            mBigCardGiftIv.setVisibility(VISIBLE);
            mBigCardGiftNumTv.setVisibility(VISIBLE);
            mEmptyCardGiftIv.setVisibility(GONE);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.showUrlWith(mBigCardGiftIv, mAward.url, ImageDefaults.giftPlaceholderOptions);
            // Example: num 5 shows ×5.
            mBigCardGiftNumTv.setText("×" + mAward.num);
        } else {
            mBigCardGiftIv.setVisibility(GONE);
            mBigCardGiftNumTv.setVisibility(GONE);
            mEmptyCardGiftIv.setVisibility(VISIBLE);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.showUrlWith(mEmptyCardGiftIv, mAward.url, imageOptions);
        }
    }

    public final void cancelAnimation() {
        if (flipAnimator != null) {
            // Does nothing if no animation has been played yet.
            flipAnimator.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the layout as children of this view; the lookups below depend on its ids.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_turn_card_anim, this, true);

        View rootView = findViewById(R.id.root);
        mRootView = (ConstraintLayout) rootView;

        View radianceView = findViewById(R.id.big_radiance);
        mRadianceIv = (ImageView) radianceView;

        View cardView = findViewById(R.id.big_card);
        mCardIv = (ImageView) cardView;

        View bigGiftView = findViewById(R.id.big_card_gift);
        mBigCardGiftIv = (ImageView) bigGiftView;

        View bigGiftNumView = findViewById(R.id.big_card_gift_num);
        mBigCardGiftNumTv = (TextView) bigGiftNumView;

        View emptyGiftView = findViewById(R.id.empty_card_gift);
        mEmptyCardGiftIv = (ImageView) emptyGiftView;

        // Hides everything until playFlipAnimation runs.
        resetViews();  // 初始化一些状态
    }

    public final void setCallback(@NonNull Callback callback) {
        // Only one callback is kept; a later call replaces it.
        this.mCallback = callback;
    }

}
