/*
 * Listener for the red-packet intro animation, holding the icon and its owning view. Start shows
 * the icon and hides the count badge, while cancel only clears the animating flag.
 */
package com.quavovo.hsing.room.live.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

public final class RedPacketAnimatorListener extends AnimatorListenerAdapter {

    final ImageView imageView;
    final LiveRedPacketView packetView;

    RedPacketAnimatorListener(ImageView icon, LiveRedPacketView view) {
        super();
        this.imageView = icon;
        this.packetView = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        final ImageView it = imageView;
        it.setVisibility(View.VISIBLE);

        packetView.binding.redPacketNum.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        packetView.animating = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        packetView.animating = false;
        // The animation has ended normally, so the 10 s pulse chain starts; the first pulse also
        // shows the badge again.
        packetView.pulseAnimation();
    }
}
