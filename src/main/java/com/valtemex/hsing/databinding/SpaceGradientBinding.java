/*
 * Abstract holder for ten views supplied by a subclass constructor: four Space views, a background
 * and an icon ImageView, a GradientTextView, a text view and two plain divider views. Each is
 * stored once in a public final field.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.GradientTextView;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class SpaceGradientBinding extends ViewDataBinding {

	public final Space spaceRight;

	public final ImageView bgImage;

	public final GradientTextView gradientText;

	public final Space spaceBottom;

	public final View topDivider;

	public final Space spaceTop;

	public final View bottomDivider;

	public final Space spaceLeft;

	public final ImageView iconImage;

	public final HSingTextXView titleText;

	/**
	 * Four Space parameters come first in the order top, bottom, left, right, and the two plain
	 * View dividers come last. Swapping two parameters of the same type compiles without error but
	 * swaps the fields.
	 */
	protected SpaceGradientBinding(final Object _bindingComponent, final View _root,
	                               final int _localFieldCount, final Space spaceTop,
	                               final Space spaceBottom, final Space spaceLeft,
	                               final Space spaceRight, final ImageView bgImage,
	                               final ImageView iconImage,
	                               final GradientTextView gradientText,
	                               final HSingTextXView titleText, final View topDivider,
	                               final View bottomDivider) {
		super(_bindingComponent, _root, _localFieldCount);
		this.spaceTop = spaceTop;
		this.spaceBottom = spaceBottom;
		this.spaceLeft = spaceLeft;
		this.spaceRight = spaceRight;
		this.bgImage = bgImage;
		this.iconImage = iconImage;
		this.gradientText = gradientText;
		this.titleText = titleText;
		this.topDivider = topDivider;
		this.bottomDivider = bottomDivider;
	}
}
