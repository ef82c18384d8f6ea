/*
 * Binds a layout that has nothing to apply at bind time. The constructor maps the inflated views
 * into superclass fields and keeps the root LinearLayout in mRoot. mDirtyFlags only records
 * whether a first pass is still pending, and executeBindings just clears it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class FriendsSongItemBindingImpl extends SimpleRowBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Slots 1 to 5 come from this table. Slot 0 is left for the root view.
		sViewsWithIds.put(R.id.friends_song_msg_layout, 1);
		sViewsWithIds.put(R.id.comment_count, 2);
		sViewsWithIds.put(R.id.good_count, 3);
		sViewsWithIds.put(R.id.friends_song_bottom_line_layout, 4);
		sViewsWithIds.put(R.id.friends_song_bottom_line, 5);
	}

	private final LinearLayout mRoot;
	/**
	 * Every bit starts set, so a pass counts as pending until executeBindings first runs.
	 */
	private long mDirtyFlags = -1L;

	public FriendsSongItemBindingImpl(final DataBindingComponent bindingComponent,
	                                  final View root) {
		// 6 slots cover index 0, which becomes mRoot, plus the five ids above.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
	}

	private FriendsSongItemBindingImpl(final DataBindingComponent bindingComponent,
	                                   final View root, final Object[] bindings) {
		super(bindingComponent, root, 0, (com.quavovo.hsing.views.HSingTextXView) bindings[2],
				(View) bindings[5], (android.widget.LinearLayout) bindings[4],
				(android.widget.LinearLayout) bindings[1], (com.quavovo.hsing.views.HSingTextXView) bindings[3]);
		this.mRoot = (LinearLayout) bindings[0];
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
			// A single bit is enough because no other change is tracked.
			mDirtyFlags = 1L;
		}
		requestRebind();
	}

	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable) {
		boolean variableSet = true;
		// Returns true for every id without storing the value or raising any flag.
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
		// Clearing the flags is the whole pass. hasPendingBindings then stays false until
		// invalidateAll sets bit 1 again.
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}
}
