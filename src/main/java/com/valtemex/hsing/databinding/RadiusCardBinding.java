/*
 * Abstract binding holding the views of a card layout in public final fields, including a nested
 * binding for an included layout. A subclass passes everything through the protected constructor.
 * That constructor also links the included binding to this one, so the two work as one unit.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RadiusCardView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class RadiusCardBinding extends ViewDataBinding {

	public final RelativeLayout badgeLayout;

	public final LinearLayout tagLayout;

	public final HSingTextXView titleText;

	public final LinearLayout actionLayout;

	/**
	 * Binding of the included layout, not a plain view; it has its own views and its own rebind
	 * cycle.
	 */
	public final FriendsSongSingerItemBinding includedBinding;

	public final ConstraintLayout infoLayout;

	public final HSingTextXView countText;

	public final RadiusCardView cardView;

	public final RelativeLayout topLayout;

	public final ConstraintLayout bottomLayout;

	public final ImageView coverImage;

	public final HSingTextXView descText;

	public final HorizontalScrollView scrollView;

	public final RelativeLayout tabLayout;

	public final View dividerView;

	public final WrapSVGAImageView svgaImage;

	/**
	 * The parameter order differs from the field declaration order. Neighbouring parameters of the
	 * same type, such as the RelativeLayouts and HSingTextXViews, must be passed in exactly this
	 * order.
	 */
	protected RadiusCardBinding(final Object _bindingComponent, final View _root,
	                            final int _localFieldCount, final RadiusCardView cardView,
	                            final RelativeLayout topLayout,
	                            final HorizontalScrollView scrollView,
	                            final RelativeLayout tabLayout,
	                            final ConstraintLayout infoLayout, final View dividerView,
	                            final LinearLayout tagLayout, final ImageView coverImage,
	                            final ConstraintLayout bottomLayout,
	                            final HSingTextXView titleText,
	                            final LinearLayout actionLayout,
	                            final RelativeLayout badgeLayout,
	                            final FriendsSongSingerItemBinding includedBinding,
	                            final WrapSVGAImageView svgaImage,
	                            final HSingTextXView countText,
	                            final HSingTextXView descText) {
		super(_bindingComponent, _root, _localFieldCount);
		this.cardView = cardView;
		this.topLayout = topLayout;
		this.scrollView = scrollView;
		this.tabLayout = tabLayout;
		this.infoLayout = infoLayout;
		this.dividerView = dividerView;
		this.tagLayout = tagLayout;
		this.coverImage = coverImage;
		this.bottomLayout = bottomLayout;
		this.titleText = titleText;
		this.actionLayout = actionLayout;
		this.badgeLayout = badgeLayout;
		this.includedBinding = includedBinding;
		// Registers includedBinding as contained by this binding. The call must follow the field
		// assignment because it reads the field.
		this.setContainedBinding(this.includedBinding);
		this.svgaImage = svgaImage;
		this.countText = countText;
		this.descText = descText;
	}
}
