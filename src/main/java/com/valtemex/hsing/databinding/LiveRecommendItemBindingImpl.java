/*
 * Binds a recommendation card layout with nothing to apply at bind time. The constructor maps
 * seven id-tagged views into the superclass fields, in an order that differs from their slot
 * numbers, and keeps the root ConstraintLayout in mRoot. mDirtyFlags only records whether a first
 * pass is pending. executeBindings clears it and sets nothing on the views.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class LiveRecommendItemBindingImpl extends AvatarCardBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Slots 1 to 7 are taken from this table. Slot 0 is left for the root.
		sViewsWithIds.put(R.id.cl_live_recommend_info, 1);
		sViewsWithIds.put(R.id.lg_live_recommend, 2);
		sViewsWithIds.put(R.id.riv_live_host, 3);
		sViewsWithIds.put(R.id.tv_live_recommend_title, 4);
		sViewsWithIds.put(R.id.tv_live_recommend_desc, 5);
		sViewsWithIds.put(R.id.tv_go_to_live, 6);
		sViewsWithIds.put(R.id.iv_arrow_live_recommend, 7);
	}

	private final ConstraintLayout mRoot;
	private long mDirtyFlags = -1L;

	public LiveRecommendItemBindingImpl(final DataBindingComponent bindingComponent,
	                                    final View root) {
		// 8 slots, 0 to 7, match the highest index in sViewsWithIds.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
	}

	private LiveRecommendItemBindingImpl(final DataBindingComponent bindingComponent,
	                                     final View root, final Object[] bindings) {
		// The casts follow the superclass parameter order, not the slot order. For example, slot 7
		// is passed second and slot 4 last.
		super(bindingComponent, root, 0,
				(androidx.constraintlayout.widget.ConstraintLayout) bindings[1],
				(android.widget.ImageView) bindings[7],
				(com.quavovo.hsing.views.LinearGradientImageView) bindings[2],
				(com.quavovo.hsing.views.RoundImageView1) bindings[3],
				(com.quavovo.hsing.views.HSingTextXView) bindings[6],
				(com.quavovo.hsing.views.HSingTextXView) bindings[5],
				(com.quavovo.hsing.views.HSingTextXView) bindings[4]);
		this.mRoot = (ConstraintLayout) bindings[0];
		// The tag is cleared only after mapBindings has run, because that call reads layout tags
		// to fill slot 0.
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
			// Bit 1 is the only flag; setting it makes hasPendingBindings return true until the
			// next pass.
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
		// Clearing the flags is all this pass does, since there is nothing to bind.
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}
}
