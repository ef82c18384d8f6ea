/*
 * Plays a short gift "swoop" over a container view: a card showing the gift image, count and
 * receiver pops up at the container's centre and flies to a target point while scaling and fading.
 * showSwoopView fills in and positions a card, reusing one from recycledViews when the pool has
 * any. animateSwoop then runs the animation, and when it ends removes the card and returns it to
 * the pool. release stops this pooling and empties the pool.
 */
package com.quavovo.hsing.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.StrokeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SwoopViewManager {

    /**
     * Cards whose animation has finished; showSwoopView reuses these before inflating new ones.
     */
    private final List<View> recycledViews = new ArrayList<>();
    private final ViewGroup container;
    private boolean released;

    public SwoopViewManager(ViewGroup container) {
        this.container = container;
    }

    /**
     * All animators start together. The two moves wait 600 ms and run 500 ms, ending at 1100 ms,
     * while scale and alpha run the full 1600 ms. The 17 scale keyframes are 100 ms apart, so the
     * card grows from 0.3 to 1.3 by 300 ms, settles to 1.0, then shrinks back to 0.3. The 9 alpha
     * keyframes are 200 ms apart, fading in over the first 200 ms and out over the last 200 ms.
     */
    private void animateSwoop(final View view, float fromX, float fromY, int toX, int toY) {
        final ObjectAnimator moveHorizontal = ObjectAnimator.ofFloat(view, "translationX",
                fromX, toX);
        moveHorizontal.setDuration(500);
        moveHorizontal.setStartDelay(600);

        final ObjectAnimator moveVertical = ObjectAnimator.ofFloat(view, "translationY",
                fromY, toY);
        moveVertical.setDuration(500);
        moveVertical.setStartDelay(600);

        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.3f, 0.63f,
                1.0f, 1.3f, 1.15f, 1.0f, 1.0f, 0.96f, 0.92f, 0.88f, 0.84f, 0.8f, 0.8f, 0.68f, 0.56f, 0.44f, 0.3f);
        scaleX.setDuration(1600);

        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.3f, 0.63f,
                1.0f, 1.3f, 1.15f, 1.0f, 1.0f, 0.96f, 0.92f, 0.88f, 0.84f, 0.8f, 0.8f, 0.68f, 0.56f, 0.44f, 0.3f);
        scaleY.setDuration(1600);

        final ObjectAnimator fadeout = ObjectAnimator.ofFloat(view, "alpha", 0.0f,
                1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f);
        fadeout.setDuration(1600);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(moveHorizontal);
        animatorSet.play(moveVertical);
        animatorSet.playTogether(scaleX, scaleY, fadeout);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (container != null) {
                    container.removeView(view);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (container != null) {
                    container.removeView(view);
                }
                // After release, finished cards are only removed, so the cleared pool is not
                // refilled.
                if (!released) {
                    recycledViews.add(view);
                }
            }
        });

        animatorSet.start();
    }

    /**
     * giftViewLoc holds the x and y of the point the card should end up centred on. A null array
     * or a null container shows nothing.
     */
    public void showSwoopView(String giftUrl, int num, String receiverName, int[] giftViewLoc) {
        if (giftViewLoc == null) {
            return;
        }
        int tox = giftViewLoc[0];
        int toy = giftViewLoc[1];
        if (container == null) {
            return;
        }
        View swoopRoot;
        if (recycledViews.size() == 0) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            swoopRoot = inflater.inflate(R.layout.layout_swoop_view, container, false);
        } else {
            swoopRoot = recycledViews.remove(0);
        }
        // A recycled card may still be attached, and addView throws IllegalStateException for a
        // child that already has a parent.
        ViewParent parent = swoopRoot.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(swoopRoot);
        }

        ImageView giftImage = swoopRoot.findViewById(R.id.swoop_view_gift);
        StrokeTextView giftNum = swoopRoot.findViewById(R.id.swoop_view_num);
        HSingTextXView cntText = swoopRoot.findViewById(R.id.swoop_view_content);

        ImageLoader.getInstance().showUrlWith(giftImage, giftUrl, ImageDefaults.giftPlaceholderOptions);
        giftNum.setStrokeColor(HSingApplication.getResColor(R.color.pure_white));
        giftNum.setStrokeWidth(ScreenUtil.dpToPx(2.0f));
        giftNum.setText("x" + num);

        String sendTo = HSingApplication.getResString(R.string.send_gift2_s);
        // Locale.US keeps the format call independent of the device locale.
        cntText.setText(String.format(Locale.US, sendTo, receiverName));

        container.addView(swoopRoot, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 84 x 122 dp box is used as the card size: the start position centres the card in the
        // container, and the target is shifted up and left by half that size. For example, a 1080
        // px wide container at 3 px per dp gives fromx = (1080 - 252) / 2 = 414.
        int fromx = (container.getWidth() - ScreenUtil.dpToPx(84.0f)) / 2;
        int fromy = (container.getHeight() - ScreenUtil.dpToPx(122.0f)) / 2;
        tox -= ScreenUtil.dpToPx(84.0f) / 2;
        toy -= ScreenUtil.dpToPx(122.0f) / 2;
        // For right-to-left languages both x values are shifted by the card width minus the
        // container width; in the example above, fromx 414 becomes 414 + 252 - 1080 = -414.
        if (UrlConfig.isRtlLanguage()) {
            fromx = fromx + ScreenUtil.dpToPx(84.0f) - container.getWidth();
            tox = tox + ScreenUtil.dpToPx(84.0f) - container.getWidth();
        }
        swoopRoot.setX(fromx);
        swoopRoot.setY(fromy);
        animateSwoop(swoopRoot, fromx, fromy, tox, toy);
    }

    /**
     * Cards still animating are removed from the container when they end, but they are no longer
     * kept for reuse.
     */
    public void release() {
        released = true;
        recycledViews.clear();
    }
}
