/*
 * Binds one bottom-bar button item to a position, a click listener and a button bean. Each setter
 * stores its value in a superclass field, sets its own dirty bit (position 0x1, listener 0x2, bean
 * 0x4) under the lock and requests a rebind. invalidateAll sets 0x8. executeBindings snapshots and
 * clears the bits, then updates only the views whose inputs changed, because each mask combines
 * one setter bit with 0x8: icon margin for 0x9, image/label for 0xc, click listener for 0xa.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.LiveBottomBtnBean;
import com.quavovo.hsing.views.HSingTextXView;

public class LiveBottomBtnBinding2 extends LayoutItemLiveBottomViewBinding  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * No extra id map: the three slots come only from layout tags, with slot 0 the root, 1 the
     * icon and 2 the label.
     */
    private static final SparseIntArray viewIdMap = null;

    // views
    private final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work until the constructor's invalidateAll() replaces
     * the flags with 0x8.
     */
    private long dirtyFlags = -1;

    public LiveBottomBtnBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }
    private LiveBottomBtnBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (HSingTextXView) bindings[2]
            );
        this.icon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.label.setTag(null);
        setRootTag(root);
        // Schedules the first full bind. No setter uses bit 0x8, so every mask in executeBindings() includes it.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable ids 17, 15 and 1 route to their typed setters. Other ids return false, and a
        // value of the wrong type throws ClassCastException from the cast.
        if (17 == variableId) {
            setPosition((Integer) variable);
        }
        else if (15 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else if (1 == variableId) {
            setBtnBean((LiveBottomBtnBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBtnBean(LiveBottomBtnBean BtnBean) {
        this.mBtnBean = BtnBean;
        synchronized(this) {
            // Bean bit 0x4, which executeBindings tests through the 0xc mask together with the
            // full-bind bit 0x8.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setClickListener(View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // Listener bit 0x2, which executeBindings tests through the 0xa mask.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setPosition(Integer Position) {
        this.mPosition = Position;
        synchronized(this) {
            // Position bit 0x1, which executeBindings tests through the 0x9 mask.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and zeroes the flags under the lock, so a setter that runs during this pass
        // schedules a new pass rather than being cleared.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Integer position = this.mPosition;
        int safeUnboxPosition = 0;
        View.OnClickListener clickListener = this.mClickListener;
        LiveBottomBtnBean bottomBtn = this.mBtnBean;
        int bottomBtnBloleanVisible = 0;
        java.lang.String parseString0 = null;
        int bottomBtnUnreadCount = 0;
        boolean bottomBtnUnreadCountgt0 = false;
        int bottomBtnDrawableResId = 0;

        // safeUnbox gives 0 for a null position, so an unset position still yields a margin value
        // of 0.
        if ((dirtyFlags & 0x9L) != 0) {



                    // read safeUnbox(position)
                    safeUnboxPosition = ViewDataBinding.safeUnbox(position);
        }
        if ((dirtyFlags & 0xcL) != 0) {



                // With a null bean, count and drawable stay 0. The label is then GONE, with its
                // text set to "0".
                if (bottomBtn != null) {
                    // read bottomBtn.unreadCount
                    bottomBtnUnreadCount = bottomBtn.getUnreadCount();
                    // read bottomBtn.drawableResId
                    bottomBtnDrawableResId = bottomBtn.getDrawableResId();
                }


                // read bottomBtn.unreadCount > 0
                bottomBtnUnreadCountgt0 = (bottomBtnUnreadCount) > (0);
                // read String.valueOf(bottomBtn.unreadCount)
                parseString0 = String.valueOf(bottomBtnUnreadCount);

            if((dirtyFlags & 0xcL) != 0) {
                if(bottomBtnUnreadCountgt0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                // read bottomBtn.unreadCount > 0 ? View.VISIBLE:View.GONE
                bottomBtnBloleanVisible = ((bottomBtnUnreadCountgt0) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0xcL) != 0) {

            com.quavovo.hsing.mvvm.ViewBindingAdapters.setImageRes(this.icon, bottomBtnDrawableResId);
            this.label.setVisibility(bottomBtnBloleanVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, parseString0);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // The unboxed position is passed directly as the icon's start margin.
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setMarginStart(this.icon, safeUnboxPosition);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // A null listener is applied as well, which clears the icon's listener.
            this.icon.setOnClickListener(clickListener);
        }
    }
}
