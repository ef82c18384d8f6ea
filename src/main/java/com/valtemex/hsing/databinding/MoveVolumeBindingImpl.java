/*
 * Binds a volume panel layout. A click listener, set through setClickListener or setVariable, is
 * applied to firstButton and secondButton, and two string resources are applied to textFirst and
 * textThird. Setters raise bits in mDirtyFlags under the object lock and request a rebind.
 * executeBindings takes and clears those bits. Bit 1 means the listener changed, and bit 2 means a
 * full invalidation, which is the only case that reapplies the texts.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;

public class MoveVolumeBindingImpl extends VoiceEffectBinding {

	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Slots 5 to 12 come from this table. Slots 1 to 4 and the root in slot 0 are found
		// another way.
		sViewsWithIds.put(R.id.lyMove, 5);
		sViewsWithIds.put(R.id.tvMove, 6);
		sViewsWithIds.put(R.id.moveView, 7);
		sViewsWithIds.put(R.id.lyAdjust, 8);
		sViewsWithIds.put(R.id.humanVolumn, 9);
		sViewsWithIds.put(R.id.seekHumanVolume, 10);
		sViewsWithIds.put(R.id.musicVolume, 11);
		sViewsWithIds.put(R.id.seekMusicVolume, 12);
	}

	private final RelativeLayout mRoot;
	private long mDirtyFlags = -1L;

	public MoveVolumeBindingImpl(final DataBindingComponent bindingComponent, final View root) {
		// 13 slots, 0 to 12, match the highest index in sViewsWithIds.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
	}

	private MoveVolumeBindingImpl(final DataBindingComponent bindingComponent,
	                              final View root, final Object[] bindings) {
		super(bindingComponent, root, 0, (android.widget.Button) bindings[1],
				(android.widget.Button) bindings[2], (android.widget.RelativeLayout) bindings[9],
				(android.widget.LinearLayout) bindings[8], (android.widget.RelativeLayout) bindings[5],
				(com.quavovo.hsing.views.MoveVoiceProgressView) bindings[7], (android.widget.RelativeLayout) bindings[11],
				(android.widget.SeekBar) bindings[10], (android.widget.SeekBar) bindings[12],
				(com.quavovo.hsing.views.HSingTextXView) bindings[3], (com.quavovo.hsing.views.HSingTextXView) bindings[6],
				(com.quavovo.hsing.views.HSingTextXView) bindings[4]);
		// These tags are cleared only after mapBindings has run, because that call reads them to
		// fill the slots that are not listed in the id table.
		firstButton.setTag(null);
		secondButton.setTag(null);
		this.mRoot = (RelativeLayout) bindings[0];
		mRoot.setTag(null);
		textFirst.setTag(null);
		textThird.setTag(null);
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
			// Sets only bit 2. Both the listener block (mask 3) and the text block (mask 2) run on
			// the next pass.
			mDirtyFlags = 2L;
		}
		requestRebind();
	}

	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable) {
		boolean variableSet = true;
		// Only id 2 is handled. A value that is not an OnClickListener throws ClassCastException
		// at the cast, and null is accepted.
		if (2 == variableId) {
			setClickListener((View.OnClickListener) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setClickListener(@Nullable final View.OnClickListener ClickListener) {
		this.mClickListener = ClickListener;
		synchronized (this) {
			// Bit 1 alone passes the mask 3 test but not the mask 2 test, so a new listener does
			// not reapply the texts.
			mDirtyFlags |= 1L;
		}
		notifyPropertyChanged(2);
		super.requestRebind();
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
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			// Reading and clearing in one locked step means a listener set during the apply raises
			// new bits and triggers another pass.
			mDirtyFlags = 0;
		}
		final View.OnClickListener clickListener = this.mClickListener;
		// The same listener goes to both buttons. On the first pass it may still be null.
		if ((dirtyFlags & 3L) != 0) {
			firstButton.setOnClickListener(clickListener);
			secondButton.setOnClickListener(clickListener);
		}
		// Example: the constructor's invalidateAll leaves flags at 2, so both blocks run. A later
		// setClickListener leaves 1, and since 1 & 2 is 0 only the listeners are reset.
		if ((dirtyFlags & 2) != 0) {
			ViewBindingAdapters.setTextRes(textFirst, R.string.human_voice);
			ViewBindingAdapters.setTextRes(textThird, R.string.music_voice);
		}
	}

}
