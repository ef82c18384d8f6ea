/*
 * Binds a header row with an action label and a centered-drawable text. A click listener is
 * applied to the centered text, and fixed string resources to both views. Setting the listener
 * raises bit 0x1 and requests a rebind, while invalidateAll raises bit 0x2. executeBindings
 * applies the listener when either bit is set, and the strings only when 0x2 is set.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;

public class HotRecommendBinding extends ActionButtonBinding  {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		viewsWithIds = new SparseIntArray();
		// Only the content frame is found by id, in slot 3. Slots 1 and 2 come from tagged views,
		// which is why the constructor clears their tags.
		viewsWithIds.put(R.id.ly_content, 3);
	}
	// views
	@NonNull
	private final RelativeLayout rootLayout6;

	public HotRecommendBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
	}

	private HotRecommendBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
			, (FrameLayout) bindings[3]
			, (HSingTextXView) bindings[2]
			, (DrawableCenterTextView) bindings[1]
		);
		this.rootLayout6 = (RelativeLayout) bindings[0];
		this.rootLayout6.setTag(null);
		this.tvAction.setTag(null);
		this.tvCenterDrawable.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object _data) {
		boolean variableSet = true;
		// Variable id 2 is cast and routed to setClickListener. Any other id returns false,
		// telling the caller the variable was not taken.
		if (2 == variableId) {
				setClickListener((android.view.View.OnClickListener) _data);
		}
		else {
			variableSet = false;
		}
			return variableSet;
	}

	@Override
	public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
		// The field is written before the bit is raised. executeBindings reads it after taking the
		// flags, so the next pass sees the new listener.
		this.clickListener = clickListener;
		synchronized(this) {
			dirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized(this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		// Field Definitions
		final android.view.View.OnClickListener clickListener = this.clickListener;
		// Example with mask 0x3: a listener set after construction leaves the flags at 0x3, so
		// both blocks run. A later listener change alone gives 0x1, which reapplies the listener
		// but not the texts. A null listener is passed through unchanged.
		if ((dirtyFlags & 0x3L) != 0) {
			this.tvCenterDrawable.setOnClickListener(clickListener);
		}
		if ((dirtyFlags & 0x2L) != 0) {
			ViewBindingAdapters.setTextRes(this.tvAction, R.string.hot_recommend);
			ViewBindingAdapters.setTextRes(this.tvCenterDrawable, R.string.kroom_search_songlist);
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
			// Only bit 0x2 is set here. A pending listener still gets applied, because mask 0x3
			// includes 0x2.
			dirtyFlags = 0x2L;
		}
		requestRebind();
	}
	// dirty flag
	private  long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): clickListener
		flag 1 (0x2L): null
	flag mapping end*/
}
