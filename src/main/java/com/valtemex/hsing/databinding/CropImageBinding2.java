/*
 * Binds a crop-screen layout with three slots: the root LinearLayout in slot 0, the toolbar view
 * in slot 1 and the CropImageView in slot 2. The constructor passes the last two to the parent as
 * (crop view, toolbar). No variables or observed fields exist, so invalidateAll and
 * executeBindings only set and clear pendingFlags.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.CropImageView;

public class CropImageBinding2
extends CropImageBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final LinearLayout rootLayout;
    private long pendingFlags = -1L;

    public CropImageBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.pendingFlags == 0L) return false;
            return true;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.pendingFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    private CropImageBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent takes bindings[2] before bindings[1]; swapping them would fail the
        // CropImageView cast.
        super(bindingComponent, root, 0, (CropImageView)bindings[2], (View)bindings[1]);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.tool_bar, 1);
        // This id comes from a different R class than the toolbar's, so mapBindings finds the view
        // only if the inflated layout uses that same id value.
        sViewsWithIds.put(com.km.wekara.R.id.ivCrop, 2);
    }
}
