/*
 * Grows the calling icon back from the shrink target to full size over 250 ms, using the same
 * bottom-left pivot, after each shrink ends. It then chains a ReverseScaleAnimationListener that
 * picks the next shrink. Nothing starts while the icon is not VISIBLE, which ends the loop.
 */
package com.quavovo.hsing.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class PulseAnimationListener implements Animation.AnimationListener {
  final KRoomRadioChatInputLayout layout;
  
  /**
   * The shrink target of the pulse that just ended, read later to choose the next target.
   */
  final float scale;
  
  PulseAnimationListener(KRoomRadioChatInputLayout layout, float scale) {
    this.layout = layout;
    this.scale = scale;
  }
  
  public void onAnimationEnd(Animation animation) {
    ScaleAnimation scaleAnimation = new ScaleAnimation(this.scale, 1.0F, this.scale, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
    scaleAnimation.setDuration(250L);
    scaleAnimation.setAnimationListener(new ReverseScaleAnimationListener(this));
    if (this.layout.minCallingIcon.getVisibility() == View.VISIBLE)
      this.layout.minCallingIcon.startAnimation((Animation)scaleAnimation);
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation animation) {}
}
