/*
 * Binds an error-state layout made of three included sub-layouts plus a no-data view. Lifecycle,
 * invalidation and pending-binding checks are forwarded to each included binding. The constructor
 * maps the views through mapBindings, hands them to the parent binding and calls invalidateAll,
 * which sets flag 0x8 and invalidates the included bindings. executeBindings sets no values of its
 * own; it only runs the included bindings' pending work.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.NoDataView2;

public class CherishErrorBinding extends CherishDialogBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes;
	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		// There are six binding slots. The view in slot 0 contains the include bound to slot 2,
		// and the view in slot 1 contains the includes bound to slots 3 and 4; the constructor
		// casts those three slots to the included binding types.
		includes = new ViewDataBinding.IncludedLayouts (6);
		includes.setIncludes(0,
				new String[]{"include_layout_cherish_basic_info"},
				new int[]{2},
				new int[]{ com.valtemex.hsing.R.layout.include_layout_cherish_basic_info});
		includes.setIncludes(1,
				new String[]{"include_layout_cherish_has_not_settled", "include_layout_cherish_has_settled"},
				new int[]{3, 4},
				new int[]{ com.valtemex.hsing.R.layout.include_layout_cherish_has_not_settled, com.valtemex.hsing.R.layout.include_layout_cherish_has_settled});
		viewsWithIds = new SparseIntArray();
		// The no-data view is found by its id and placed in slot 5.
		viewsWithIds.put(R.id.no_data_cherish_error, 5);
	}
	// views
	@NonNull
	private final ConstraintLayout rootLayout5;

	public CherishErrorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
	}
private CherishErrorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The local field count is 3. Slot 1 is cast to ConstraintLayout, and slots 2 to 4 become
		// the three included bindings in the parent's parameter order.
		super(bindingComponent, root, 3
			, (ConstraintLayout) bindings[1]
			, (CherishProfileBinding) bindings[2]
			, (ItemListBaseBinding) bindings[3]
			, (CherishPayBaseBinding) bindings[4]
			, (NoDataView2) bindings[5]
		);
		this.rootLayout.setTag(null);
		// Slot 0 is this binding's own root layout. Its tag is cleared once mapBindings has used
		// it to locate the view.
		this.rootLayout5 = (ConstraintLayout) bindings[0];
		this.rootLayout5.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

@Override
	public boolean setVariable(int variableId, @Nullable Object _data) {
		boolean variableSet = true;
		return variableSet;
	}


	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		// The flags are copied and cleared under the lock, so a change that arrives during binding
		// raises a fresh bit instead of being lost. The copied value is not read further here.
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		// Field Definitions
		executeBindingsOn(this.includedTop);
		executeBindingsOn(this.includedMiddle);
		executeBindingsOn(this.includedBottom);
	}

	@Override
	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		this.includedTop.setLifecycleOwner(lifecycleOwner);
		this.includedMiddle.setLifecycleOwner(lifecycleOwner);
		this.includedBottom.setLifecycleOwner(lifecycleOwner);
	}

	/**
	 * Reports pending work if this binding or any of its three included bindings has some,
	 * returning at the first true.
	 */
	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		if (this.includedTop.hasPendingBindings()) {
				return true;
		}
		if (this.includedMiddle.hasPendingBindings()) {
				return true;
		}
		if (this.includedBottom.hasPendingBindings()) {
				return true;
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			// Replaces the flags with bit 3 rather than ORing it in; 0x8 is the only bit this
			// binding defines.
			dirtyFlags = 0x8L;
		}
		this.includedTop.invalidateAll();
		this.includedMiddle.invalidateAll();
		this.includedBottom.invalidateAll();
		requestRebind();
	}
	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 3 (0x8L): null
	flag mapping end*/
}
