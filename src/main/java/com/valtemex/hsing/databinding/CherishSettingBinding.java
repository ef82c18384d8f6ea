/*
 * Concrete binding for a settings screen with an auto-pay switch and a handbook row. The
 * constructor maps 13 views out of the inflated layout, passes eleven to the parent binding, and
 * keeps the root and the handbook label itself. It has no variables or observed fields; its only
 * work is to set four fixed string resources. mDirtyFlags drives this: invalidateAll, called at
 * the end of construction, sets bit 0x1, and the next executeBindings consumes and clears it, so
 * the texts are applied on the first pass and again after each later invalidateAll.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;

public class CherishSettingBinding extends ActivityCherishSettingFansBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout rootLayout2;
    private final HSingTextXView tvHandbook;

    public CherishSettingBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 13-slot array: slots 5 to 12 come from sViewsWithIds, and the other
        // slots are found by their binding tags in the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and reset under one lock so that an invalidateAll arriving in between
        // is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x1 is the only bit this class sets, so the four texts are written only after
        // invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            ViewBindingAdapters.setTextRes(this.tvHandbook, R.string.cherish_handbook);
            ViewBindingAdapters.setTextRes(this.labelOne, R.string.cherish_auto_pay);
            ViewBindingAdapters.setTextRes(this.labelTwo, R.string.cherish_auto_pay_rule);
            ViewBindingAdapters.setTextRes(this.labelThree, R.string.cherish_auto_pay_rule_1);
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

    private CherishSettingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Several arguments share a type, so swapping two slot indices would still compile but
        // hand the parent the wrong views.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
                , (View) bindings[11]
                , (SwitchButton) bindings[10]
                , (View) bindings[5]
                , (HSingTextXView) bindings[1]
                , (HSingTextXView) bindings[3]
                , (HSingTextXView) bindings[2]
                , (HSingTextXView) bindings[7]
                , (HSingTextXView) bindings[8]
                , (HSingTextXView) bindings[9]
        );
        this.rootLayout2 = (ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view.
        this.rootLayout2.setTag(null);
        this.tvHandbook = (HSingTextXView) bindings[4];
        this.tvHandbook.setTag(null);
        this.labelOne.setTag(null);
        this.labelTwo.setTag(null);
        this.labelThree.setTag(null);
        // Ties this binding to the root view so the library can find it again from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

   static {
       sIncludes = null;
       // Maps each view id to its slot in the bindings array.
       sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 5);
        sViewsWithIds.put(R.id.cl_cherish_auto_pay, 6);
        sViewsWithIds.put(R.id.tv_cherish_expire_time, 7);
        sViewsWithIds.put(R.id.tv_cherish_expire_tips, 8);
        sViewsWithIds.put(R.id.tv_cherish_name_number, 9);
        sViewsWithIds.put(R.id.switch_button_auto_pay, 10);
        sViewsWithIds.put(R.id.line_cherish_setting_fans, 11);
        sViewsWithIds.put(R.id.cl_cherish_handbook, 12);
    }
}
