/*
 * Builds the binding for a gift-bag item by mapping the inflated view tree into a five-slot array
 * and passing the slots to the superclass as typed views. No variables are bound, so the only
 * dirty state is the single flag that invalidateAll sets, and executeBindings just clears it.
 * Construction clears the root's binding tag, registers this binding on the root, then schedules
 * the first pass.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class CherishGiftBagItemBindingImpl extends ItemCherishGiftBinding   {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to binding slots; views not listed here reach the array only through their
     * binding tags, as the root does at slot 0.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tv_cherish_gift_bag_title, 1);
        viewsWithIds.put(R.id.tv_cherish_gift_bag_icon, 2);
        viewsWithIds.put(R.id.tv_cherish_gift_bag_content, 3);
        viewsWithIds.put(R.id.btn_cherish_gift_buy, 4);
    }

    public CherishGiftBagItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root and fills an array of 5: slot 0 holds the root, and slots 1 to 4
        // come from the id table, so the buy button id lands in slot 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private CherishGiftBagItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[1]
            );
        // The binding tag was needed only by mapBindings; clearing it leaves the view's tag empty.
        this.giftBagLayout.setTag(null);
        // Stores this binding on the root view so it can later be found from that view, for
        // example by DataBindingUtil.getBinding.
        setRootTag(root);
        // Comes last, after every view field is assigned, because the rebind it schedules may read
        // them.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // dirtyFlags is read and written under this object's lock in every method here.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x1 is the only flag this binding has.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // No variable is stored; every id is reported as set.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Consumes the pending flag, after which hasPendingBindings returns false; there are
            // no expressions to apply.
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
