/*
 * Binds a zone list item whose title text and RecyclerView are located by id and handed to the
 * parent. Nothing is bound from data, so a binding pass only consumes the dirty flag raised by
 * invalidateAll.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class ZoneListBinding extends ItemSwitchZoneBinding  {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.tv_zone_title, 1);
		// Slot 0 is the root and these two ids fill slots 1 and 2, giving the three slots counted
		// in the mapBindings call.
		viewsWithIds.put(R.id.rv_zone, 2);
	}
	// views
	@NonNull
	private final ConstraintLayout rootLayout;

	public ZoneListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
	}

	private ZoneListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The list in slot 2 comes before the title in slot 1, following the parent's parameter
		// order.
		super(bindingComponent, root, 0
			, (RecyclerView) bindings[2]
			, (HSingTextXView) bindings[1]
		);
		this.rootLayout = (ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// Accepts every id without storing anything, since this binding has no variables.
		boolean variableSet = true;
			return variableSet;
	}


	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		// Clears the pending flag under the lock, so hasPendingBindings returns false until the
		// next invalidateAll.
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 0x1L;
		}
		requestRebind();
	}

	// dirty flag
	private long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): null
	flag mapping end*/
}
