/*
 * Binds a list item to a LiveMoreFuncBean: an icon from the bean's resource id, a title text, and
 * a second ImageView shown only when the bean's red-dot flag is set. setFuncBean stores the bean,
 * sets dirty bit 0x1 and requests a rebind, while invalidateAll sets 0x2 instead. executeBindings
 * refreshes all three views when either bit is present. sViewsWithIds is null, so mapBindings
 * fills the four slots without an id map.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.room.live.bean.LiveMoreFuncBean;
import com.quavovo.hsing.views.HSingTextXView;

public class LiveMoreFuncBinding2 extends LayoutItemLiveMoreFuncBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    // Pending binding flags
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mRoot;

    public LiveMoreFuncBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    // Sets a layout variable by its BR id
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 1, the bean, is accepted. Every other id returns false.
        if (1 == variableId) {
            setFuncBean((LiveMoreFuncBean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFuncBean(LiveMoreFuncBean funcBean) {
        this.funcBean = funcBean;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LiveMoreFuncBean funcBean = this.funcBean;
        // These defaults apply when funcBean is null: icon resource 0, no title, and moreIcon
        // GONE, because moreIconBoolean stays false.
        int databindingIconValue = 0;
        int databindingMoreIconBoolean = 0;
        boolean moreIconBoolean = false;
        java.lang.String textGetTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (funcBean != null) {
                databindingIconValue = funcBean.getRedId();
                moreIconBoolean = funcBean.getShowRedDot();
                textGetTitle = funcBean.getTitle();
            }
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= moreIconBoolean ? 0x8L : 0x4L;
            }
            // For example, showRedDot true gives View.VISIBLE and false gives View.GONE, so the
            // hidden view takes no layout space.
            databindingMoreIconBoolean = moreIconBoolean ? View.VISIBLE : View.GONE;
        }
        // Mask 0x3 covers both a bean change (0x1) and a full refresh (0x2), so a new bean and
        // invalidateAll take the same path.
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapters.setImageRes(this.icon, databindingIconValue);
            this.moreIcon.setVisibility(databindingMoreIconBoolean);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.text, textGetTitle);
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
            // 0x2 alone gives a full refresh, because every check in executeBindings uses mask
            // 0x3.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private LiveMoreFuncBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (ImageView) bindings[2]
                , (HSingTextXView) bindings[3]
        );
        // The superclass assigns icon, moreIcon and text, so their tags are cleared after the
        // super call. mRoot is slot 0.
        this.icon.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.moreIcon.setTag(null);
        this.text.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
