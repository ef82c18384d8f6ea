/*
 * Starts the next shrink when the grow-back ends, so the calling icon keeps pulsing while visible.
 */
package com.quavovo.hsing.views;

import android.view.animation.Animation;

class ReverseScaleAnimationListener implements Animation.AnimationListener {
  final PulseAnimationListener pulseListener;

  ReverseScaleAnimationListener(PulseAnimationListener pulseListener) {
    this.pulseListener = pulseListener;
  }
  
  public void onAnimationEnd(Animation animation) {
    // alternate between the two pulse sizes
    if (this.pulseListener.scale == 0.9F) {
      this.pulseListener.layout.pulseCallIcon(0.8F);
      return;
    } 
    this.pulseListener.layout.pulseCallIcon(0.9F);
  }
  
  public void onAnimationRepeat(Animation animation) {}
  
  public void onAnimationStart(Animation animation) {}
}
