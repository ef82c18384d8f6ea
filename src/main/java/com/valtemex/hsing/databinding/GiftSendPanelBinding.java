/*
 * Concrete binding for the gift-send panel. It maps 19 views, hands them to LiveRoomPanelBinding,
 * and passes one variable, a send-enabled flag, down to the child binding chatModel. setVariable
 * or setSendEnabled stores the flag, marks bit 0x4 and schedules a rebind; executeBindings then
 * copies the flag into chatModel when bit 0x4 or the full-invalidation bit 0x8 is set, and
 * afterwards runs the pending bindings of both children. Lifecycle owner, pending checks and
 * invalidation are passed on to both children, roomModel and chatModel.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.valtemex.hsing.R;
import com.quavovo.hsing.room.kroom.GiftPollView;
import com.quavovo.hsing.room.live.views.LiveSelectGiftView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.MaxLengthEditText;
import com.quavovo.hsing.views.RepeatSend;

public class GiftSendPanelBinding extends LiveRoomPanelBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    /**
     * Bit 0x4 marks a changed sendEnabled and bit 0x8 a full invalidation; all bits start set
     * until the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public GiftSendPanelBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        roomModel.setLifecycleOwner(lifecycleOwner);
        chatModel.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 13 is the only variable accepted; any other id returns false so the caller knows
        // nothing was set.
        if (13 == variableId) {
            setSendEnabled((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setSendEnabled(Boolean sendEnabled) {
        // enabled is a parent field and holds the value that executeBindings reads.
        this.enabled = sendEnabled;
        synchronized (this) {
            // OR keeps any bits that are already pending.
            mDirtyFlags |= 0x4L;
        }
        // Tells observers of this binding that property 13 changed.
        notifyPropertyChanged(13);
        // Schedules executeBindings rather than running it now.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The value is read after the flag snapshot, so a newer value than the bits describe may
        // be pushed.
        Boolean sendEnabled = this.enabled;
        // The 0xc mask covers both bits. After invalidateAll the flags are 0x8, and 0x8 & 0xc =
        // 0x8, so the value is pushed; after setSendEnabled they are 0x4, which also pushes; with
        // 0 nothing is pushed.
        if ((dirtyFlags & 0xcL) != 0) {
            this.chatModel.setSendEnabled(sendEnabled);
        }
        // The children run after the push, so chatModel binds the new value in this same pass.
        ViewDataBinding.executeBindingsOn(roomModel);
        ViewDataBinding.executeBindingsOn(chatModel);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (roomModel.hasPendingBindings()) {
            return true;
        }
        if (chatModel.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags rather than ORing them; the 0xc mask still makes a full
            // invalidation push the send flag.
            mDirtyFlags = 0x8L;
        }
        roomModel.invalidateAll();
        chatModel.invalidateAll();
        requestRebind();
    }

    private GiftSendPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root, slot 1 the container that holds the two includes in slots 2 and 3,
        // and slots 4 to 18 are found by id. Many arguments share ConstraintLayout, Guideline or
        // text view types, so the order must match the parent constructor.
        super(bindingComponent, root, 2
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
                , (ConstraintLayout) bindings[0]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (MaxLengthEditText) bindings[14]
                , (GiftBottomBinding) bindings[3]
                , (RepeatSend) bindings[18]
                , (GiftPollView) bindings[16]
                , (UserCardBinding) bindings[2]
                , (androidx.constraintlayout.widget.Guideline) bindings[5]
                , (androidx.constraintlayout.widget.Guideline) bindings[6]
                , (androidx.constraintlayout.widget.Guideline) bindings[7]
                , (androidx.constraintlayout.widget.Guideline) bindings[8]
                , (androidx.constraintlayout.widget.Guideline) bindings[9]
                , (HSingTextXView) bindings[12]
                , (ImageView) bindings[15]
                , (LiveSelectGiftView) bindings[17]
                , (HSingTextXView) bindings[10]
                , (HSingTextXView) bindings[11]
        );
        // Clears the tags that mapBindings used on these two layouts.
        inputLayout.setTag(null);
        this.chatLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

   static {
       sIncludes = new ViewDataBinding.IncludedLayouts(19);
       // The includes are declared on slot 1: layout names, target slots 2 and 3, and layout ids,
       // listed in matching order.
       sIncludes.setIncludes(1, new String[]{"layout_send_gift_user_info", "layout_send_gift_bottom"},
               new int[]{2, 3},
               new int[]{R.layout.layout_send_gift_user_info, R.layout.layout_send_gift_bottom});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_taking_treasure, 4);
        sViewsWithIds.put(R.id.guideline1, 5);
        sViewsWithIds.put(R.id.guideline2, 6);
        sViewsWithIds.put(R.id.guideline3, 7);
        sViewsWithIds.put(R.id.guideline4, 8);
        sViewsWithIds.put(R.id.guideline5, 9);
        sViewsWithIds.put(R.id.tv_treasure_tip, 10);
        sViewsWithIds.put(R.id.tv_treasure_title, 11);
        sViewsWithIds.put(R.id.htv_award_number, 12);
        sViewsWithIds.put(R.id.cl_gift_neon_input, 13);
        sViewsWithIds.put(R.id.edt_gift_neon_input, 14);
        sViewsWithIds.put(R.id.iv_gift_neon_send, 15);
        sViewsWithIds.put(R.id.gift_named_view, 16);
        sViewsWithIds.put(R.id.live_select_gift_view, 17);
        sViewsWithIds.put(R.id.gift_input_repeat_send, 18);
    }
}
