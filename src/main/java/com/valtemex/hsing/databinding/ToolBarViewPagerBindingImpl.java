/*
 * Binds a layout made of a toolbar view and an RTLSupportViewPager under a root ConstraintLayout,
 * with nothing to apply at bind time. The constructor maps the views into the superclass fields
 * and keeps the root in mRoot. mDirtyFlags only records whether a first pass is pending.
 * executeBindings clears it without touching any view.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class ToolBarViewPagerBindingImpl extends PagerContentBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.tool_bar, 1);
		sViewsWithIds.put(R.id.view_pager, 2);
	}

	private final ConstraintLayout mRoot;
	private long mDirtyFlags = -1L;

	public ToolBarViewPagerBindingImpl(final DataBindingComponent bindingComponent,
	                                   final View root) {
		// 3 slots: 0 for the root, and 1 and 2 from sViewsWithIds.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}

	private ToolBarViewPagerBindingImpl(final DataBindingComponent bindingComponent,
	                                    final View root, final Object[] bindings) {
		// The toolbar is typed only as View, so the superclass field gives no toolbar-specific
		// methods.
		super(bindingComponent, root, 0, (View) bindings[1],
				(com.quavovo.hsing.utils.RTLSupportViewPager) bindings[2]);
		this.mRoot = (ConstraintLayout) bindings[0];
		// The tag is cleared only after mapBindings has run, because that call reads it to fill
		// slot 0.
		mRoot.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return mDirtyFlags != 0;
		}
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 1 is the only flag, and it keeps hasPendingBindings true until the next pass.
			mDirtyFlags = 1L;
		}
		requestRebind();
	}

	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable) {
		boolean variableSet = true;
		// Returns true for every id without storing the value.
		return variableSet;
	}

	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object,
	                                final int fieldId) {
		switch (localFieldId) {
			default:
				return false;
		}
	}

	@Override
	protected void executeBindings() {
		// Clearing the flags is the whole pass, since there is nothing to bind.
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}
}
