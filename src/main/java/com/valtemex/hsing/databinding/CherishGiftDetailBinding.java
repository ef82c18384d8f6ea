/*
 * Binds a gift detail item whose five child views are located by id and handed to the parent
 * binding. No variables or values are set, so a binding pass only clears the dirty flag. The
 * constructor maps six slots, stores the root from slot 0 and invalidates once.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class CherishGiftDetailBinding extends ItemCherishGiftDetailBinding  {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		viewsWithIds = new SparseIntArray();
		// Every child view is found by id in slots 1 to 5. Slot 0 is the root, taken from the view
		// passed in.
		viewsWithIds.put(R.id.cl_cherish_gift_detail, 1);
		viewsWithIds.put(R.id.tv_cherish_gift_detail_num, 2);
		viewsWithIds.put(R.id.iv_cherish_gift_detail, 3);
		viewsWithIds.put(R.id.tv_cherish_gift_price, 4);
		viewsWithIds.put(R.id.tv_cherish_gift_name, 5);
	}
	// views
	@NonNull
	private final ConstraintLayout rootLayout7;

	public CherishGiftDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
	}
private CherishGiftDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The parent's parameter order differs from slot order: the image in slot 3 comes before
		// the text views in slots 2, 5 and 4. Any edit to these casts must keep the parent's
		// order.
		super(bindingComponent, root, 0
			, (ConstraintLayout) bindings[1]
			, (ImageView) bindings[3]
			, (HSingTextXView) bindings[2]
			, (HSingTextXView) bindings[5]
			, (HSingTextXView) bindings[4]
		);
		this.rootLayout7 = (ConstraintLayout) bindings[0];
		this.rootLayout7.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

@Override
	public boolean setVariable(int variableId, @Nullable Object _data) {
		// Returns true for any id without storing anything, since this binding holds no variables.
		boolean variableSet = true;
			return variableSet;
	}


	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		// Consumes the pending flag under the lock and sets nothing. After one pass,
		// hasPendingBindings returns false until invalidateAll runs again.
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized(this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized(this) {
			dirtyFlags = 0x1L;
		}
		requestRebind();
	}
	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): null
	flag mapping end*/
}
