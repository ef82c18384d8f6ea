/*
 * Binds a live-link application screen: a title bar with a switch, a list, an empty view, a
 * loading view and a bottom bar. Five text views are filled from string resources, and two of them
 * share one click listener. Fourteen slots are mapped, eight by id and six by tag. The parent
 * receives eleven views, while this class keeps the root and three labels itself. Bit 0x1 tracks
 * the listener and bit 0x2 drives the text pass.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;

public class LiveLinkApplyBinding extends LoadingListBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewsWithIds;

	static {
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.title_ll, 6);
		viewsWithIds.put(R.id.switchBtn, 7);
		viewsWithIds.put(R.id.rvApply, 8);
		viewsWithIds.put(R.id.emptyView, 9);
		viewsWithIds.put(R.id.loading, 10);
		viewsWithIds.put(R.id.bottom_layout, 11);
		viewsWithIds.put(R.id.line, 12);
		// Slots 6 to 13 are found by id. Slots 0 to 5 are tagged views, whose tags the constructor
		// clears.
		viewsWithIds.put(R.id.call_list_bt, 13);
	}

	// views
	@NonNull
	private final RelativeLayout rootLayout4;
	@NonNull
	private final HSingTextXView applyLabel;
	@NonNull
	private final HSingTextXView emptyTextView;
	@NonNull
	private final HSingTextXView openLinkLabel;

	public LiveLinkApplyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, includes, viewsWithIds));
	}

	private LiveLinkApplyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The casts follow the parent's parameter order, not slot order, so slot 11 comes first
		// and slots 5 and 4 close the list.
		super(bindingComponent, root, 0
				, (RelativeLayout) bindings[11]
				, (LinearLayout) bindings[13]
				, (LinearLayout) bindings[9]
				, (View) bindings[12]
				, (LoadingDialogView) bindings[10]
				, (RecyclerView) bindings[8]
				, (SwitchButton) bindings[7]
				, (LinearLayout) bindings[6]
				, (HSingTextXView) bindings[5]
				, (HSingTextXView) bindings[4]
		);
		// The root and these three labels are not passed to the parent, so only this class reaches
		// them, and they are touched only in the text pass.
		this.rootLayout4 = (RelativeLayout) bindings[0];
		this.rootLayout4.setTag(null);
		this.applyLabel = (HSingTextXView) bindings[1];
		this.applyLabel.setTag(null);
		this.emptyTextView = (HSingTextXView) bindings[3];
		this.emptyTextView.setTag(null);
		this.openLinkLabel = (HSingTextXView) bindings[2];
		this.openLinkLabel.setTag(null);
		// tvTitle and tvSubtitle are parent fields assigned by the super call, so clearing their
		// tags must come after it.
		this.tvTitle.setTag(null);
		this.tvSubtitle.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		// Id 2 is cast to a listener and stored through setClickListener. Every other id returns
		// false.
		if (2 == variableId) {
			setClickListener((android.view.View.OnClickListener) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		synchronized (this) {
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
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		// Field Definitions
		final android.view.View.OnClickListener clickListener = this.clickListener;
		// The title and subtitle share one listener. With flags at 0x1, from a listener change
		// after the first pass, only the listeners are reset and the texts are skipped.
		if ((dirtyFlags & 0x3L) != 0) {
			this.tvTitle.setOnClickListener(clickListener);
			this.tvSubtitle.setOnClickListener(clickListener);
		}
		if ((dirtyFlags & 0x2L) != 0) {
			// Texts are applied only when bit 0x2 is set, which only invalidateAll does. The
			// constructor calls it, so the first pass after construction always includes the
			// texts.
			ViewBindingAdapters.setTextRes(this.applyLabel, R.string.live_link_apply);

			ViewBindingAdapters.setTextRes(this.openLinkLabel, R.string.live_open_link);

			ViewBindingAdapters.setTextRes(this.emptyTextView, R.string.empty_text_live_link);

			ViewBindingAdapters.setTextRes(this.tvTitle, R.string.cancel_all);

			ViewBindingAdapters.setTextRes(this.tvSubtitle, R.string.refresh);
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
			// This assignment replaces any pending bit 0x1, but the listener is still applied
			// because mask 0x3 includes 0x2.
			dirtyFlags = 0x2L;
		}
		requestRebind();
	}

	// dirty flag
	private long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): clickListener
		flag 1 (0x2L): null
	flag mapping end*/
}
