/*
 * Abstract holder for two views of an inflated layout, an SVGA image view and an
 * EnterBayWindowView. A subclass constructor hands them in, and they are kept in public final
 * fields.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class EnterBayBinding extends ViewDataBinding {

	public final WrapSVGAImageView svgaImageView;

	public final EnterBayWindowView enterBayView;

	public final WrapSVGAImageView liveAnimSvgaViewNormal;

	protected EnterBayBinding(final Object _bindingComponent, final View _root,
	                          final int _localFieldCount, final WrapSVGAImageView svgaImageView,
	                          final EnterBayWindowView enterBayView) {
		super(_bindingComponent, _root, _localFieldCount);
		this.svgaImageView = svgaImageView;
		this.enterBayView = enterBayView;
		// liveAnimSvgaViewNormal is a second name for the same view as svgaImageView, not a
		// separate view. It must be assigned after that field.
		this.liveAnimSvgaViewNormal = this.svgaImageView;
	}
}
