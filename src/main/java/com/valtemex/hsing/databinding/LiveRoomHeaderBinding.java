/*
 * Abstract holder for twelve views that a subclass constructor supplies. These are two
 * ConstraintLayouts, an avatar and a cover image, four text views, a swipe refresh layout, a
 * RecyclerView, and a loading view and a no-data view. Each one is stored once in a public final
 * field. There is no static bind method, so instances exist only as subclasses.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class LiveRoomHeaderBinding extends ViewDataBinding {

	public final LoadingDialogView loadingView;

	public final NoDataView2 noDataView;

	public final RecyclerView listView;

	public final ImageView coverImage;

	public final HSingTextXView countText;

	public final HSingSwipeRefreshLayout refreshLayout;

	public final HSingTextXView titleText;

	public final HSingTextXView descText;

	public final HeadPortraitView avatarView;

	public final HSingTextXView actionText;

	public final ConstraintLayout rootLayout;

	public final ConstraintLayout contentLayout;

	/**
	 * The parameter order differs from the field declaration order. Four HSingTextXView parameters
	 * sit next to each other, so swapping two of them compiles but wires the wrong text view.
	 */
	protected LiveRoomHeaderBinding(final Object _bindingComponent, final View _root,
	                                final int _localFieldCount,
	                                final ConstraintLayout rootLayout,
	                                final ConstraintLayout contentLayout,
	                                final HeadPortraitView avatarView,
	                                final ImageView coverImage,
	                                final LoadingDialogView loadingView,
	                                final NoDataView2 noDataView,
	                                final HSingSwipeRefreshLayout refreshLayout,
	                                final RecyclerView listView,
	                                final HSingTextXView titleText,
	                                final HSingTextXView descText,
	                                final HSingTextXView actionText,
	                                final HSingTextXView countText) {
		// No field is an alias; each of the twelve parameters goes to its own field.
		super(_bindingComponent, _root, _localFieldCount);
		this.rootLayout = rootLayout;
		this.contentLayout = contentLayout;
		this.avatarView = avatarView;
		this.coverImage = coverImage;
		this.loadingView = loadingView;
		this.noDataView = noDataView;
		this.refreshLayout = refreshLayout;
		this.listView = listView;
		this.titleText = titleText;
		this.descText = descText;
		this.actionText = actionText;
		this.countText = countText;
	}
}
