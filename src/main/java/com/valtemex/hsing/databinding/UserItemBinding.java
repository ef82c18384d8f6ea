/*
 * Binds a user list item, sending a click listener to one text view that also gets a fixed string
 * resource. setClickListener, reached directly or through setVariable with id 2, stores the
 * listener, sets bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2. executeBindings
 * then sets the listener when either bit is set, and sets the text only on a full refresh. The
 * root RelativeLayout is slot 0, and the ids in sViewsWithIds fill slots 2 to 5.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public class UserItemBinding extends UserProfileBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tvIndex, 2);
        sViewsWithIds.put(R.id.ivHead, 3);
        sViewsWithIds.put(R.id.info_ll, 4);
        sViewsWithIds.put(R.id.nick, 5);
    }

    // Pending binding flags
    private long mDirtyFlags = -1L;

    public UserItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    // Sets a layout variable by its BR id
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2, the click listener, is accepted. Every other id returns false.
        if (2 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // OR-ing keeps a pending 0x2 full refresh from being dropped when the listener changes
            // before the next pass.
            mDirtyFlags |= 0x1L;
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
            // The flags are taken and reset under the lock so that bits set by a setter during
            // this pass survive for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.clickListener;
        // Mask 0x3 example: after setClickListener alone, 0x1 & 0x3 is nonzero, so the listener is
        // set, but 0x1 & 0x2 is zero, so the text is not applied again.
        if ((dirtyFlags & 0x3L) != 0) {
            this.nameText.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            ViewBindingAdapters.setTextRes(this.nameText, R.string.accept2);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing the bits with 0x2 still reapplies the listener, because the 0x3 mask
            // includes 0x2.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private UserItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[0]
                , (LinearLayout) bindings[4]
                , (HeadPortraitView) bindings[3]
                , (NickLayout) bindings[5]
                , (HSingTextXView) bindings[1]
                , (HSingTextXView) bindings[2]
        );
        // container and nameText are assigned by the super call, so their tags are cleared only
        // after it.
        this.container.setTag(null);
        this.nameText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
