/*
 * Binds a blocked-user row. The avatar and nickname come from a UserInfo variable; the other three
 * images are only located by id. setUserInfo stores the object, raises bit 0x1 and requests a
 * rebind, while invalidateAll raises bit 0x2. When either bit is set, executeBindings reads
 * headImg and nick and passes them to the avatar loader and the name text.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.model.UserInfo;

public class UserItemBinding2 extends ItemLiveBlackBlockUserBinding  {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	private static final SparseIntArray viewsWithIds;
	static {
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.ivSign, 3);
		viewsWithIds.put(R.id.ivLevel, 4);
		// Slot 1 (the avatar) and slot 2 (the name) have no id entries. They come from tagged
		// views, whose tags the constructor clears.
		viewsWithIds.put(R.id.ivDel, 5);
	}
	// views
	@NonNull
	private final ConstraintLayout rootLayout;

	public UserItemBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
	}

	private UserItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super(bindingComponent, root, 0
				, (ImageView) bindings[1]
				, (ImageView) bindings[5]
				, (ImageView) bindings[4]
				, (ImageView) bindings[3]
				, (TextView) bindings[2]
		);
		this.ivAvatar.setTag(null);
		this.rootLayout = (ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.tvName.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		// Id 22 is routed to setUserInfo through a cast, so a non-UserInfo object under that id
		// throws ClassCastException. Any other id returns false.
		if (22 == variableId) {
			setUserInfo((UserInfo) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setUserInfo(@Nullable UserInfo UserInfo) {
		// Only the reference is stored. onFieldChange returns false and nothing is registered for
		// changes, so later edits to the object's fields reach the views only on another rebind.
		this.userInfo = UserInfo;
		synchronized (this) {
			dirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(22);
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
		// Field Declarations
		String userInfoHeadImg6 = null;
		String userInfoNick5 = null;

		// Field Definitions
		final UserInfo userInfo = this.userInfo;
		// If userInfo is null, both strings stay null. For example, after setUserInfo(null) the
		// flags hold 0x1, this block runs, and the avatar loader and the name text are each given
		// null.
		if ((dirtyFlags & 0x3L) != 0) {
			if (userInfo != null) {
				// read userInfo.headImg
				userInfoHeadImg6 = userInfo.headImg;
				// read userInfo.nick
				userInfoNick5 = userInfo.nick;
			}
		}
		// All three checks use mask 0x3, so either the variable bit or the invalidation bit
		// refreshes the avatar and the name together.
		if ((dirtyFlags & 0x3L) != 0) {
			ViewBindingAdapters.loadImageWithPlaceholder(this.ivAvatar, userInfoHeadImg6);
		}
		if ((dirtyFlags & 0x3L) != 0) {
			TextViewBindingAdapter.setText(this.tvName, userInfoNick5);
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
			dirtyFlags = 0x2L;
		}
		requestRebind();
	}

	// dirty flag
	private long dirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
		flag 0 (0x1L): userInfo
		flag 1 (0x2L): null
	flag mapping end*/
}
