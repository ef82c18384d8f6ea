/*
 * Abstract binding for the item_guard_in layout that exposes its views as public final fields, set
 * once by the protected constructor. Five of the text views have a second name: each tvGuardStar
 * field refers to the same view as one of the general text fields. The static bind methods turn an
 * already inflated view into this binding, with the default component or a supplied one.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

public abstract class ItemGuardInBinding extends ViewDataBinding {

	public final ConstraintLayout rootLayout;

	public final HeadPortraitView leftAvatar;

	public final HeadPortraitView rightAvatar;

	public final ImageView crownIcon;

	public final ImageView badgeIcon;

	public final HSingTextXView nameText;

	public final HSingTextXView levelText;

	public final HSingTextXView scoreText;

	public final HSingTextXView rankText;

	public final HSingTextXView valueText;

	public final HSingTextXView tagText;

	public final HSingTextXView tvGuardStarAuth;

	public final HSingTextXView tvGuardStarExpireTime;

	public final HSingTextXView tvGuardStarGuard;

	public final HSingTextXView tvGuardStarName;

	public final HSingTextXView tvGuardStarValue;

	protected ItemGuardInBinding(final Object _bindingComponent, final View _root,
	                             final int _localFieldCount,
	                             final ConstraintLayout rootLayout,
	                             final HeadPortraitView leftAvatar,
	                             final HeadPortraitView rightAvatar,
	                             final ImageView crownIcon, final ImageView badgeIcon,
	                             final HSingTextXView nameText,
	                             final HSingTextXView levelText,
	                             final HSingTextXView scoreText,
	                             final HSingTextXView rankText,
	                             final HSingTextXView valueText,
	                             final HSingTextXView tagText) {
		super(_bindingComponent, _root, _localFieldCount);
		this.rootLayout = rootLayout;
		this.leftAvatar = leftAvatar;
		this.rightAvatar = rightAvatar;
		this.crownIcon = crownIcon;
		this.badgeIcon = badgeIcon;
		this.nameText = nameText;
		this.levelText = levelText;
		this.scoreText = scoreText;
		this.rankText = rankText;
		this.valueText = valueText;
		this.tagText = tagText;
		// Each tvGuardStar field points at a view already stored above. tvGuardStarAuth is
		// nameText, tvGuardStarExpireTime is levelText, tvGuardStarGuard is scoreText,
		// tvGuardStarName is rankText and tvGuardStarValue is valueText. These assignments must
		// come after those fields, and a change through either name affects the same view.
		this.tvGuardStarAuth = this.nameText;
		this.tvGuardStarExpireTime = this.levelText;
		this.tvGuardStarGuard = this.scoreText;
		this.tvGuardStarName = this.rankText;
		this.tvGuardStarValue = this.valueText;
	}

	@NonNull
	public static ItemGuardInBinding bind(@NonNull final View view) {
		// The default component comes from DataBindingUtil and may be null if none was set.
		return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	@NonNull
	public static ItemGuardInBinding bindWithComponent(@NonNull final View view,
	                                                   final Object bindingComponent) {
		// Looks up the binding by the layout id item_guard_in and casts it to this abstract type.
		return (ItemGuardInBinding) ViewDataBinding.bind(bindingComponent,
				view, R.layout.item_guard_in);
	}
}
