/*
 * Abstract binding that holds direct references to the views of the fragment_live_audience layout,
 * so callers reach them as public final fields instead of looking them up by id. A subclass passes
 * every view to the protected constructor, which stores them and sets two extra fields as aliases
 * of fields already filled. The static bind methods attach a binding to a view already inflated
 * from that layout, using either the default component or one the caller supplies. Nothing here
 * tracks variables or dirty state; that belongs to subclasses.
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
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ShadowLayout;

public abstract class FragmentLiveAudienceBinding extends ViewDataBinding {

	public final ImageView closeIcon;

	public final ImageView cameraIcon;

	public final LinearLayout bottomBar;

	public final ImageView shareIcon;

	public final ConstraintLayout hostInfoLayout;

	public final HeadPortraitView hostAvatar;

	public final HSingTextXView timeText;

	public final LinearLayout rankLayout;

	public final HSingTextXView titleText;

	public final LinearLayout giftBar;

	public final HSingTextXView priceText;

	public final ImageView micIcon;

	public final LinearLayout footerLayout;

	public final NickLayout nickLayout;

	public final RelativeLayout contentLayout;

	public final HSingTextXView countText;

	public final RecyclerView messageList;

	public final HSingTextXView subtitleText;

	public final LoadingDialogView loadingView;

	public final NoDataView2 noDataView;

	public final RelativeLayout tipLayout;

	public final ShadowLayout shadowLayout;

	public final HSingSwipeRefreshLayout refreshLayout;

	public final HSingTextXView descText;

	public final HSingTextXView rankText;

	public final HSingTextXView tvSendGift;

	/**
	 * The parameter order differs from the field declaration order, so a subclass must pass views
	 * by their position in this list. Passing two views of the same type in swapped positions
	 * compiles but wires the wrong view to the field.
	 */
	protected FragmentLiveAudienceBinding(final Object _bindingComponent, final View _root,
	                                      final int _localFieldCount,
	                                      final NickLayout nickLayout, final ImageView closeIcon,
	                                      final LinearLayout bottomBar, final ImageView shareIcon,
	                                      final LinearLayout giftBar,
	                                      final RelativeLayout contentLayout,
	                                      final LinearLayout rankLayout, final ImageView micIcon,
	                                      final ImageView cameraIcon,
	                                      final RecyclerView messageList,
	                                      final HSingTextXView titleText,
	                                      final ConstraintLayout hostInfoLayout,
	                                      final LinearLayout footerLayout,
	                                      final HSingTextXView countText,
	                                      final LoadingDialogView loadingView,
	                                      final HeadPortraitView hostAvatar,
	                                      final RelativeLayout tipLayout,
	                                      final NoDataView2 noDataView,
	                                      final HSingTextXView descText,
	                                      final HSingSwipeRefreshLayout refreshLayout,
	                                      final HSingTextXView timeText,
	                                      final ShadowLayout shadowLayout,
	                                      final HSingTextXView priceText,
	                                      final HSingTextXView subtitleText) {
		// The local field count goes to ViewDataBinding, which uses it to size its tracking of
		// observed fields.
		super(_bindingComponent, _root, _localFieldCount);
		this.nickLayout = nickLayout;
		this.closeIcon = closeIcon;
		this.bottomBar = bottomBar;
		this.shareIcon = shareIcon;
		this.giftBar = giftBar;
		this.contentLayout = contentLayout;
		this.rankLayout = rankLayout;
		this.micIcon = micIcon;
		this.cameraIcon = cameraIcon;
		this.messageList = messageList;
		this.titleText = titleText;
		this.hostInfoLayout = hostInfoLayout;
		this.footerLayout = footerLayout;
		this.countText = countText;
		this.loadingView = loadingView;
		this.hostAvatar = hostAvatar;
		this.tipLayout = tipLayout;
		this.noDataView = noDataView;
		this.descText = descText;
		this.refreshLayout = refreshLayout;
		this.timeText = timeText;
		this.shadowLayout = shadowLayout;
		this.priceText = priceText;
		this.subtitleText = subtitleText;
		// rankText and descText refer to the same view, and so do tvSendGift and subtitleText. A
		// change made through either name shows in both. These lines must run after descText and
		// subtitleText are set, or the aliases would be null.
		this.rankText = this.descText;
		this.tvSendGift = this.subtitleText;
	}

	@NonNull
	public static FragmentLiveAudienceBinding bind(@NonNull final View view) {
		// Uses the process-wide default DataBindingComponent from DataBindingUtil, which is null
		// unless one has been set.
		return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
	}

	@Deprecated
	@NonNull
	public static FragmentLiveAudienceBinding bindWithComponent(@NonNull final View view,
	                                                            final Object bindingComponent) {
		// Binds by the layout id fragment_live_audience and casts the general binding that comes
		// back to this abstract type.
		return (FragmentLiveAudienceBinding) ViewDataBinding.bind(bindingComponent,
				view, R.layout.fragment_live_audience);
	}
}
