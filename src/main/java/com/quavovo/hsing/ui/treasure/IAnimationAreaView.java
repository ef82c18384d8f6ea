/*
 * Base view for banners in the animation area. Subclasses start their animation in startAnimation2
 * and report states to the listener; AnimationAreaLayout treats state 3 as finished.
 */
package com.quavovo.hsing.ui.treasure;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class IAnimationAreaView extends ConstraintLayout {

	public IAnimationAreaView(Context context) {
		super(context);
	}

	abstract public void startAnimation2(AnimationStateListener animationStateListener);

	public interface AnimationStateListener {
		void onStateChanged(int state);
	}
}
