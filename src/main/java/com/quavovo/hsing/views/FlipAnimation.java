package com.quavovo.hsing.views;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis.
 * This animation also adds a translation on the Z axis (depth) to improve the effect.
 */
public class FlipAnimation extends Animation {

	private View	toView;
	private View	fromView;
	private float	pivotX;
	private float	pivotY;
	private Camera	camera;

	/**
	 * Creates a new animation that rotates a view on the Y axis. The view is
	 * replaced at the middle of the animation to simulate the flipping of the view.
	 * 
	 * @param fromView
	 *            The View that is initially shown on the screen.
	 * @param toView
	 *            The second view that will be shown on the screen once the
	 *            first view has been hidden.
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	public FlipAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;

		// 250 ms at constant speed.
		setDuration(250);
		setFillAfter(false);

        setInterpolator(new LinearInterpolator());
	}

	/**
	 * Rotates around the Y axis, swapping the views halfway and scaling both
	 * views slightly at the very start and end of the animation.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
        double angle = Math.PI * interpolatedTime + 0;
		double from = 0.0;
        double to = 180.0;
        // Equals 180 * interpolatedTime. For example, t = 0.25 gives 45°.
        float degrees = (float) ((to - from) * angle / Math.PI + from);

        // During the first 5% both views shrink slightly. At t = 0.05 the scale is 0.95.
        if (interpolatedTime <= 0.05f){
            fromView.setScaleX(1f - interpolatedTime);
            fromView.setScaleY(1f - interpolatedTime);
            toView.setScaleX(1f - interpolatedTime);
            toView.setScaleY(1f - interpolatedTime);
        }

		// After half of the animation, the from view is hidden and the
		// new view is brought on top of the screen to substitute it.
		if (interpolatedTime >= .5f) {
			// From the midpoint the angle runs from -90° to 0°, so toView appears unmirrored. For
			// example, t = 0.75 gives 135 - 180 = -45°.
			degrees -= 180.f;
			toView.bringToFront();
            toView.getParent().requestLayout();

            ((View)toView.getParent()).invalidate();
            fromView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}

        // During the last 5% the scale follows t from 0.95 back to 1.0. These scales are set on
        // the views themselves and stay after the animation.
        if (interpolatedTime >= .95f) {
            fromView.setScaleX(interpolatedTime);
            fromView.setScaleY(interpolatedTime);
            toView.setScaleX(interpolatedTime);
            toView.setScaleY(interpolatedTime);
        }
		
		final Matrix matrix = t.getMatrix();
		camera.save();
		// Depth is 2 per degree, so it peaks at 180 around the swap point.
		camera.translate(0, 0, (float)Math.abs(degrees) * 2);
		camera.getMatrix(matrix);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the origin to the view center so the rotation turns about it.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
	
	/**
	 * Swaps the two views.
	 */
	public void swapViews() {
		// Call between runs to flip back, since fromView and toView keep their roles otherwise.
		View temp = toView;
		toView = fromView;
		fromView = temp;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Integer division: a width of 101 gives a pivot of 50.
		this.pivotX = width/2;
		this.pivotY = height/2;
		// The camera exists only after initialize, which must run before applyTransformation.
		camera = new Camera();
	}
}
