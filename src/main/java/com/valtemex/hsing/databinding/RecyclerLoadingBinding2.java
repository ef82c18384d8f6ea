/*
 * Abstract holder for a RecyclerView together with a loading view, a no-data view and a plain
 * placeholder view. A subclass constructor supplies all four, and each is stored once in a public
 * final field.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class RecyclerLoadingBinding2 extends ViewDataBinding {

	public final LoadingDialogView loadingView;

	public final NoDataView2 noDataView;

	public final RecyclerView recyclerView;

	public final View placeholderView;

	protected RecyclerLoadingBinding2(final Object _bindingComponent, final View _root,
	                                  final int _localFieldCount,
	                                  final LoadingDialogView loadingView, final NoDataView2 noDataView,
	                                  final RecyclerView recyclerView, final View placeholderView) {
		// The local field count goes to ViewDataBinding; the four views are stored in the order
		// given.
		super(_bindingComponent, _root, _localFieldCount);
		this.loadingView = loadingView;
		this.noDataView = noDataView;
		this.recyclerView = recyclerView;
		this.placeholderView = placeholderView;
	}
}
