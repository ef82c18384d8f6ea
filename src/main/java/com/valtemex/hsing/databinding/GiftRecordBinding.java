/*
 * Binds one gift record to a row: a gift image, a count written as "x" plus the number, an avatar,
 * a nick, a send time and a fixed status string. State lives in mDirtyFlags, where bit 0x1 marks a
 * new record and bit 0x2 marks a full invalidation. setGiftRecord and invalidateAll set these bits
 * under the object's lock and then ask for a rebind. executeBindings later takes and clears the
 * bits in one locked step, then reads the record and pushes its values into the views.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class GiftRecordBinding extends LayoutItemLiveGiftRecordBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;

    /**
     * mapBindings walks the inflated tree into seven slots: slot 0 is the root ConstraintLayout
     * and slots 1 to 6 are the bound views. The array is then handed to the private constructor.
     */
    public GiftRecordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private GiftRecordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[2]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[4]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            );
        // Clears the tags used to locate each view, now that the views are held in fields.
        this.giftImage.setTag(null);
        this.giftCount.setTag(null);
        this.leftAvatar.setTag(null);
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.nameText.setTag(null);
        this.rightStatus.setTag(null);
        this.timeText.setTag(null);
        // setRootTag links the root back to this binding. invalidateAll then schedules the first
        // pass, so the fixed status text is set even if no record is ever given.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x2 instead of OR-ing. executeBindings treats 0x2 as
                // "recompute everything", so a pending 0x1 is still covered.
                mDirtyFlags = 0x2L;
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
            // 1 is the id of the gift record variable
            if (1 == variableId) {
                // The cast throws ClassCastException if the object passed for this id is not a
                // LiveGiftRecord.
                setGiftRecord((com.quavovo.hsing.room.live.bean.LiveGiftRecord) variable);
            }
            else {
                // Any other id is not handled here, and false tells the caller this layout has no
                // such variable.
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setGiftRecord(com.quavovo.hsing.room.live.bean.LiveGiftRecord GiftRecord) {
        // The bit is set under the lock, so a concurrent executeBindings either sees it in its
        // snapshot or leaves it set for the next pass.
        this.mGiftRecord = GiftRecord;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the local field count passed up is 0, so there
        // is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing in one locked step means bits set after this point trigger
            // a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String giftRecordNick = null;
        long giftRecordGift_stime = 0;
        com.quavovo.hsing.room.live.bean.LiveGiftRecord giftRecord = mGiftRecord;
        java.lang.String giftRecordHeadImg = null;
        java.lang.String giftRecordGift_img = null;
        java.lang.String messageCountBuilder = null;
        int giftRecordGift_nums = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null record the locals keep their defaults: nick and image URLs stay
                // null, time stays 0 and count stays 0, so the count text becomes "x0". With
                // gift_nums of 12 it becomes "x12".
                if (giftRecord != null) {
                    // read giftRecord.nick
                    giftRecordNick = giftRecord.getNick();
                    // read giftRecord.gift_stime
                    giftRecordGift_stime = giftRecord.getGift_stime();
                    // read giftRecord.headImg
                    giftRecordHeadImg = giftRecord.getHeadImg();
                    // read giftRecord.gift_img
                    giftRecordGift_img = giftRecord.getGift_img();
                    // read giftRecord.gift_nums
                    giftRecordGift_nums = giftRecord.getGift_nums();
                }

                // read ("x") + (giftRecord.gift_nums)
                messageCountBuilder = ("x") + (giftRecordGift_nums);
        }
        // Record-based views are rewritten when either bit is set, so a full invalidation also
        // refreshes them from the current record.
        if ((dirtyFlags & 0x3L) != 0) {
            com.quavovo.hsing.mvvm.ViewBindingAdapters.loadImage(this.giftImage, giftRecordGift_img);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.giftCount, messageCountBuilder);
            com.quavovo.hsing.mvvm.ViewBindingAdapters.loadImageWithPlaceholder(this.leftAvatar, giftRecordHeadImg);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, giftRecordNick);
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTimeFromSeconds(this.timeText, giftRecordGift_stime);
        }
        // The status text comes from a constant string resource, so it is written only on a full
        // invalidation (0x2), not when just the record changes.
        if ((dirtyFlags & 0x2L) != 0) {
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTextRes(this.rightStatus, R.string.send_out);
        }
    }
    /* flag mapping
        flag 0 (0x1L): giftRecord
        flag 1 (0x2L): null
    flag mapping end*/
}
