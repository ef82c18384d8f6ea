/*
 * Abstract binding for the item_live_room_contribute_audience layout. It keeps references to 23
 * views, covering layouts, icons, text views, a nick layout and two kinds of avatar view, in
 * public final fields so callers never search the view tree. A subclass supplies all of them
 * through the protected constructor in one call. The static bind methods attach a binding to a
 * view already inflated from that layout. No variables, observers or dirty flags live here; those
 * belong to subclasses.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.RoundImageView1;

public abstract class ItemLiveRoomContributeAudienceBinding extends ViewDataBinding {

	public final ImageView levelIcon;

	public final ImageView giftIcon;

	public final LinearLayout levelLayout;

	public final NickLayout nickLayout;

	public final LinearLayout footerLayout;

	public final LinearLayout giftLayout;

	public final ImageView arrowIcon;

	public final LinearLayout rankLayout;

	/**
	 * Holds a HeadPortraitView; roundAvatar below holds a RoundImageView1. These are two distinct
	 * fields with distinct views, not aliases.
	 */
	public final HeadPortraitView avatarView;

	public final HSingTextXView rankText;

	public final HSingTextXView amountText;

	public final ConstraintLayout rootLayout;

	public final LinearLayout starLayout;

	public final ImageView coinIcon;

	public final RoundImageView1 roundAvatar;

	public final LinearLayout contentLayout;

	public final ImageView crownIcon;

	public final RelativeLayout headerLayout;

	public final HSingTextXView contributeText;

	public final ImageView vipIcon;

	public final HSingTextXView nameText;

	public final HSingTextXView tipText;

	public final ImageView starIcon;

	/**
	 * The parameter order differs from the field declaration order, so a subclass must pass views
	 * by their position here. Several parameters share a type, such as ImageView, LinearLayout and
	 * HSingTextXView, so swapping two of them compiles without error but puts the wrong view in a
	 * field.
	 */
	protected ItemLiveRoomContributeAudienceBinding(final Object _bindingComponent,
	                                                final View _root,
	                                                final int _localFieldCount,
	                                                final ConstraintLayout rootLayout,
	                                                final HSingTextXView nameText,
	                                                final ImageView levelIcon,
	                                                final LinearLayout levelLayout,
	                                                final ImageView giftIcon,
	                                                final LinearLayout giftLayout,
	                                                final HeadPortraitView avatarView,
	                                                final RoundImageView1 roundAvatar,
	                                                final RelativeLayout headerLayout,
	                                                final LinearLayout rankLayout,
	                                                final HSingTextXView rankText,
	                                                final ImageView vipIcon,
	                                                final ImageView starIcon,
	                                                final LinearLayout starLayout,
	                                                final HSingTextXView contributeText,
	                                                final ImageView crownIcon,
	                                                final LinearLayout contentLayout,
	                                                final LinearLayout footerLayout,
	                                                final NickLayout nickLayout,
	                                                final ImageView arrowIcon,
	                                                final HSingTextXView amountText,
	                                                final ImageView coinIcon,
	                                                final HSingTextXView tipText) {
		// The local field count goes to ViewDataBinding, which sizes its tracking of observed
		// fields by it.
		super(_bindingComponent, _root, _localFieldCount);
		// Each of the 23 parameters is stored in the field of the same name. No field is an alias
		// of another, so every field holds exactly the view it was given.
		this.rootLayout = rootLayout;
		this.nameText = nameText;
		this.levelIcon = levelIcon;
		this.levelLayout = levelLayout;
		this.giftIcon = giftIcon;
		this.giftLayout = giftLayout;
		this.avatarView = avatarView;
		this.roundAvatar = roundAvatar;
		this.headerLayout = headerLayout;
		this.rankLayout = rankLayout;
		this.rankText = rankText;
		this.vipIcon = vipIcon;
		this.starIcon = starIcon;
		this.starLayout = starLayout;
		this.contributeText = contributeText;
		this.crownIcon = crownIcon;
		this.contentLayout = contentLayout;
		this.footerLayout = footerLayout;
		this.nickLayout = nickLayout;
		this.arrowIcon = arrowIcon;
		this.amountText = amountText;
		this.coinIcon = coinIcon;
		this.tipText = tipText;
	}

	@NonNull
	public static ItemLiveRoomContributeAudienceBinding bind(@NonNull final View view) {
		// Uses the default component from DataBindingUtil, which is null unless one was set.
		return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	@NonNull
	public static ItemLiveRoomContributeAudienceBinding bindWithComponent(@NonNull final View view,
	                                                                      final Object bindingComponent) {
		// Binds by the layout id item_live_room_contribute_audience and casts the result to this
		// abstract type.
		return (ItemLiveRoomContributeAudienceBinding) ViewDataBinding.bind(bindingComponent,
				view, R.layout.item_live_room_contribute_audience);
	}
}
