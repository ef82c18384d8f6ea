/*
 * Builds a binding for a photo crop screen. At construction, one walk of the inflated tree
 * collects the tool bar, crop area, shadow, picture slots, chooser and spacer views into an
 * indexed array, and those views are passed, cast, to the superclass. Nothing is bound afterwards,
 * so the dirty flag only records a pending pass, which executeBindings clears.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class PhotoCropBindingImpl extends RoomControlsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 1 through 18 of the bindings array; slot 0 is the root, which is
     * found by its binding tag and not by id.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.valtemex.hsing.R.id.tool_bar, 1);
        sViewsWithIds.put(com.valtemex.hsing.R.id.photo_crop_view_rl, 2);
        sViewsWithIds.put(com.valtemex.hsing.R.id.photo_crop_view, 3);
        sViewsWithIds.put(com.valtemex.hsing.R.id.photo_crop_view_shadow, 4);
        sViewsWithIds.put(com.valtemex.hsing.R.id.choosePicLL, 5);
        sViewsWithIds.put(com.valtemex.hsing.R.id.choosePicTips, 6);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pics, 7);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pic1, 8);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pic2, 9);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pic3, 10);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pic4, 11);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pic5, 12);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pic6, 13);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pic7, 14);
        sViewsWithIds.put(com.valtemex.hsing.R.id.top_space, 15);
        sViewsWithIds.put(com.valtemex.hsing.R.id.bottom_space, 16);
        sViewsWithIds.put(com.valtemex.hsing.R.id.picChooseRL, 17);
        sViewsWithIds.put(com.valtemex.hsing.R.id.picChoose, 18);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public PhotoCropBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The 19 slots cover indices 0 to 18; views whose id is not in the table are not stored.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private PhotoCropBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local observable fields. Each argument is the view at that index cast to its
        // parameter type, so bindings[16] is the bottom_space view and bindings[1] is the tool_bar
        // view.
        super(bindingComponent, root, 0
            , (android.widget.Space) bindings[16]
            , (android.widget.LinearLayout) bindings[5]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.RelativeLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.view.View) bindings[1]
            , (android.widget.Space) bindings[15]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag the root carried for mapping, which leaves the view's tag free.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so a later binding lookup on that view returns
        // this instance.
        setRootTag(root);
        // Sets the single flag and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Stores nothing and returns true for any id.
            return variableSet;
    }

    // this layout has no observable fields
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag; no view receives a value here, so hasPendingBindings turns
            // false after each pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
