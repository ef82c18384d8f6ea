/*
 * Binds a RendererLayout root that holds three ViewStubs, each wrapped in a ViewStubProxy so its
 * layout can be inflated later with its own binding. Three views are keyed by id into slots 1 to
 * 3, and the private constructor passes proxies for slots 2, 3 and 1, in that order. The binding
 * has no variables. executeBindings clears its flag and forwards execution to whichever stub
 * bindings exist.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.room.live.views.RendererLayout;

public class LiveRendererBinding extends RendererBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.prepareView, 1);
        sViewsWithIds.put(R.id.liveView, 2);
        sViewsWithIds.put(R.id.loadingView, 3);
    }

    // Pending binding flags
    private long mDirtyFlags = -1L;

    public LiveRendererBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        // Run the bindings of view stubs that have been inflated
        if (pageOne.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(pageOne.getBinding());
        }
        if (pageTwo.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(pageTwo.getBinding());
        }
        if (pageThree.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(pageThree.getBinding());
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
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private LiveRendererBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , new androidx.databinding.ViewStubProxy ((ViewStub) bindings[2])
                , new androidx.databinding.ViewStubProxy ((ViewStub) bindings[3])
                , new androidx.databinding.ViewStubProxy ((ViewStub) bindings[1])
                , (RendererLayout) bindings[0]
        );
        // The proxies are built inside the super call, so each is told its containing binding only
        // after that call returns and before any inflation.
        this.pageOne.setContainingBinding(this);
        this.pageTwo.setContainingBinding(this);
        this.pageThree.setContainingBinding(this);
        this.renderer.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
