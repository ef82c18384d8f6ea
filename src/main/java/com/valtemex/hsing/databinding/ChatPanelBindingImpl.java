/*
 * Binds the chat panel layout and drives the visibility of emojiLayout from one Boolean, set
 * through setSelected or setVariable. The constructor maps the inflated views into superclass
 * fields. Each setter records its change as a bit in mDirtyFlags under the object lock and then
 * requests a rebind. executeBindings later takes and clears those bits and applies only what they
 * mark. Bit 1 means the selection changed and bit 2 means a full invalidation.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class ChatPanelBindingImpl extends EmojiPanelBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		// Maps each view id to its slot in the bindings array. Slots 0 and 1 have no entry, so
		// those views are not found through this table.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.chat_container, 2);
		sViewsWithIds.put(R.id.chat_edit, 3);
		sViewsWithIds.put(R.id.edit_item_input, 4);
		sViewsWithIds.put(R.id.chat_emoji_btn, 5);
		sViewsWithIds.put(R.id.chat_action, 6);
		sViewsWithIds.put(R.id.chat_bottombar_page, 7);
		sViewsWithIds.put(R.id.chat_bottombar_pointer_layout, 8);
		sViewsWithIds.put(R.id.shadow_line, 9);
		sViewsWithIds.put(R.id.bottom_tab, 10);
		sViewsWithIds.put(R.id.bottom_tab_content_layout, 11);
	}

	/**
	 * Every bit starts set, so hasPendingBindings is already true before the constructor's
	 * invalidateAll narrows the value to bit 2.
	 */
	private long mDirtyFlags = -1L;

	public ChatPanelBindingImpl(final DataBindingComponent bindingComponent, final View root) {
		// The array has 12 slots, 0 to 11, which matches the highest index in sViewsWithIds.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
	}

	private ChatPanelBindingImpl(final DataBindingComponent bindingComponent, final View root,
	                             final Object[] bindings) {
		super(bindingComponent, root, 0, (android.widget.HorizontalScrollView) bindings[10],
				(android.widget.LinearLayout) bindings[11], (android.widget.ImageView) bindings[6],
				(com.quavovo.hsing.utils.RTLSupportViewPager) bindings[7],
				(com.quavovo.hsing.views.PointerLayout) bindings[8],
				(androidx.constraintlayout.widget.ConstraintLayout) bindings[2],
				(com.quavovo.hsing.views.EditItem) bindings[3], (android.widget.Button) bindings[5],
				(com.quavovo.hsing.views.EmojiLayout) bindings[1],
				(com.quavovo.hsing.views.EmojiEditText) bindings[4],
				(androidx.constraintlayout.widget.ConstraintLayout) bindings[0], (View) bindings[9]);
		this.emojiLayout.setTag(null);
		this.bottomLayout.setTag(null);
		// Stores this binding on the root view so it can be looked up from that view later.
		setRootTag(root);
		// Marks everything dirty so that the first executeBindings pass applies the initial
		// visibility.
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
			// Assigns instead of ORing; bit 2 alone is enough because executeBindings tests mask
			// 3, which includes it.
			mDirtyFlags = 2L;
		}
		requestRebind();
	}

	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable) {
		boolean variableSet = true;
		// Only id 20 is handled, and every other id returns false. A value that is not a Boolean
		// throws ClassCastException at the cast.
		if (20 == variableId) {
			setSelected((Boolean) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setSelected(@Nullable final Boolean Selected) {
		this.mSelected = Selected;
		synchronized (this) {
			// OR keeps any bits that are already pending. Bit 1 alone still passes the mask 3 test
			// in executeBindings.
			mDirtyFlags |= 1L;
		}
		notifyPropertyChanged(20);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object,
	                                final int fieldId) {
		// No observable fields are tracked, so every change is reported as not handled.
		switch (localFieldId) {
			default:
				return false;
		}
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// Reading and clearing the flags in one locked step means a setter call made during the
		// apply sets fresh bits and requests another pass instead of being lost.
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		final Boolean selected = this.mSelected;
		int androidxDatabindingViewDataBindingSafeUnboxSelected = 0;
		boolean androidxDatabindingViewDataBindingSafeUnboxSelected1 = false;
		if ((dirtyFlags & 3) != 0) {
			// safeUnbox turns null into false, so a null selection hides the view just as false
			// does.
			androidxDatabindingViewDataBindingSafeUnboxSelected1 = ViewDataBinding.safeUnbox(selected);
			if ((dirtyFlags & 3) != 0) {
				if (androidxDatabindingViewDataBindingSafeUnboxSelected1) {
					dirtyFlags |= 8;
				} else {
					dirtyFlags |= 4;
				}
			}
			// True gives 0 (View.VISIBLE), while false or null gives 8 (View.GONE). Example:
			// setSelected(false) leaves flags at 1; 1 & 3 is nonzero, so emojiLayout becomes GONE.
			androidxDatabindingViewDataBindingSafeUnboxSelected = (androidxDatabindingViewDataBindingSafeUnboxSelected1) ? 0 : 8;
		}
		if ((dirtyFlags & 3) != 0) {
			this.emojiLayout.setVisibility(androidxDatabindingViewDataBindingSafeUnboxSelected);
		}
	}

}
