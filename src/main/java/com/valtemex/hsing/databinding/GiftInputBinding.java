/*
 * Concrete binding extending GiftBottomBinding. It sets a fixed label on tvRoomOwner and switches
 * ivAward between two drawables according to the sendEnabled variable. The constructor maps 8
 * views into an array, passes them to the superclass and calls invalidateAll, which marks only the
 * label bit. setSendEnabled, called directly or through setVariable with id 13, stores the value,
 * marks bit 0x1 and requests a rebind. executeBindings then reads both bits to decide what to
 * write.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;

public class GiftInputBinding extends GiftBottomBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 3 to 7 are found by id. Slots 0 to 2 hold the root, ivAward and tvRoomOwner, which
        // are found through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gift_input_head_balance_tv, 3);
        sViewsWithIds.put(R.id.gift_input_head_coin_tv, 4);
        sViewsWithIds.put(R.id.gift_input_head_next_iv, 5);
        sViewsWithIds.put(R.id.send_container, 6);
        sViewsWithIds.put(R.id.bottom_layout_gift_count_dct, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public GiftInputBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the array size: slots 0 through 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private GiftInputBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. Slot 7
        // (bottom_layout_gift_count_dct) comes first and slot 6 (send_container) comes last.
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.HSingTextXView) bindings[7]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            );
        this.tvRoomOwner.setTag(null);
        this.ivAward.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding can return it.
        setRootTag(root);
        // Sets only bit 0x2 and requests a rebind. Because the image check uses the 0x3 mask, the
        // first pass writes the drawable as well as the label.
        invalidateAll();
    }

    /**
     * Returns whether the id belongs to this layout, so a caller setting a shared variable across
     * bindings can tell whether it was used.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 is the variable id handled here. Any other id leaves the binding unchanged and
        // returns false.
        if (13 == variableId) {
            // A non-Boolean value throws ClassCastException. null is accepted.
            setSendEnabled((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Overrides the superclass setter so each change also schedules a pass of this binding.
     */
    @Override
    public void setSendEnabled(@Nullable Boolean SendEnabled) {
        // Written before the flag, so the next executeBindings, which reads the field after taking
        // the flags, sees the new value.
        this.sendEnabled = SendEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property-change callbacks added to this binding that variable 13 changed.
        notifyPropertyChanged(13);
        // Schedules executeBindings for the next frame. Calling the super version skips any
        // override of requestRebind.
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so a field change never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 only when neither bit is set. In that case the image is left untouched.
        int awardImageRes = 0;
        // Copied into a local once so the whole pass uses one value.
        java.lang.Boolean sendEnabled = this.sendEnabled;

        if ((dirtyFlags & 0x3L) != 0) {
            boolean sendEnabledUnboxed;
            // safeUnbox maps null to false. After construction sendEnabled is null and the flags
            // are 0x2, so the first pass shows up_more and sets the give label.
            sendEnabledUnboxed = ViewDataBinding.safeUnbox(sendEnabled);

            // Records the chosen branch in the local flags only. No check below reads bits 0x4 or
            // 0x8.
            if ((dirtyFlags & 0x3L) != 0) {
                if (sendEnabledUnboxed) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

            // true gives down_more and false or null gives up_more. For example,
            // setSendEnabled(true) sets flags 0x1, so only the image changes, to down_more.
            awardImageRes = sendEnabledUnboxed ? com.valtemex.hsing.R.drawable.down_more : com.valtemex.hsing.R.drawable.up_more;
        }

        // Bit 0x2 comes only from invalidateAll. The label is therefore written after construction
        // or a full invalidate, and not when sendEnabled changes.
        if ((dirtyFlags & 0x2L) != 0) {
                ViewBindingAdapters.setTextRes(this.tvRoomOwner, R.string.give);
        }
        // The 0x3 mask covers both bits, so the image is refreshed when sendEnabled changes and on
        // a full invalidate.
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapters.setImageRes(this.ivAward, awardImageRes);
        }
    }
    /**
     * True from setSendEnabled or invalidateAll until the next pass clears the flags.
     */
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
    public void invalidateAll() {
        synchronized(this) {
            // Assigning 0x2 also drops any pending 0x1. The image is still refreshed, because the
            // 0x3 check includes 0x2.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): sendEnabled
        flag 1 (0x2L): null
    flag mapping end*/
}
