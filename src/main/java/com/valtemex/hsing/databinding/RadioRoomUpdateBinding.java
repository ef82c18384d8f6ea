/*
 * Binds a radio-room update dialog. Six views are located, five by id and the title text by tag,
 * and then handed to the parent. The only bound value is the title's string resource. The
 * constructor's invalidateAll raises bit 0x1, and executeBindings applies the text when that bit
 * is set, clearing it in the process.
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
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;

public class RadioRoomUpdateBinding extends LayoutDialogRadioRoomUpdateBinding  {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.container, 2);
		viewsWithIds.put(R.id.title, 3);
		viewsWithIds.put(R.id.content, 4);
		viewsWithIds.put(R.id.loading_view, 5);
		// Slot 1 has no id entry. It holds the tagged title view, whose tag the constructor
		// clears.
		viewsWithIds.put(R.id.cancel, 6);
	}
	// views
	@NonNull
	private final ConstraintLayout rootLayout;

	public RadioRoomUpdateBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
	}

	private RadioRoomUpdateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The cancel image in slot 6 comes first in the parent's parameter order. Keep the casts
		// aligned with the parent's signature, not with slot numbers.
		super(bindingComponent, root, 0
				, (ImageView) bindings[6]
				, (HSingTextXView) bindings[1]
				, (ConstraintLayout) bindings[2]
				, (HSingTextXView) bindings[4]
				, (LoadingDialogView) bindings[5]
				, (HSingTextXView) bindings[3]
		);
		// tvTitle is assigned by the super call, so clearing its tag must follow that call.
		this.tvTitle.setTag(null);
		this.rootLayout = (ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// There are no variables here: every id is reported as set and nothing is stored.
		boolean variableSet = true;
		return variableSet;
	}


	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		// Bit 0x1 is raised only by invalidateAll, so the title text is reapplied after each full
		// invalidation and at no other time.
		if ((dirtyFlags & 0x1L) != 0) {
			ViewBindingAdapters.setTextRes(this.tvTitle, R.string.radio_room_update_confirm);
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
