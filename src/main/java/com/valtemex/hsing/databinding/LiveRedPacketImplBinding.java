/*
 * Binds a red packet item to a LiveAnchorRedPacket bean, showing its icon, title and description.
 * No view is matched by id. All four slots come from binding tags. setBean stores the bean and
 * sets bit 0x1, and invalidateAll sets bit 0x2. executeBindings reads the bean once and sets the
 * three views whenever either bit is pending.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.LiveAnchorRedPacket;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class LiveRedPacketImplBinding extends LayoutItemLiveAnchorRedPacketBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * With no id map, mapBindings finds every view from its binding tag.
     */
    @Nullable
    private static final SparseIntArray VIEW_IDS = null;

    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * -1 keeps the binding pending until the constructor's invalidateAll sets 2.
     */
    private long mDirtyFlags = -1L;

    public LiveRedPacketImplBinding(@NonNull androidx.databinding.DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, INCLUDES, VIEW_IDS));
    }

    @Override
    public boolean setVariable(int fieldId, Object obj) {
        boolean result = true;
        // Field id 1 is the bean. Any other id returns false.
        if (1 == fieldId) {
            // A value that is not a LiveAnchorRedPacket throws ClassCastException. null is
            // allowed.
            setBean((LiveAnchorRedPacket) obj);
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public void setBean(@Nullable LiveAnchorRedPacket bean) {
        this.bean = bean;
        synchronized(this) {
            // The OR keeps a pending 0x2, so 0x2 becomes 0x3 and the views are still set once.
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
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // These defaults stay in place when the bean is null: icon 0, and title and description
        // null.
        int dataBeanIntIcon = 0;

        // The field is copied to a local once, so the three getters all read the same bean even if
        // setBean runs during this pass.
        LiveAnchorRedPacket bean = this.bean;

        java.lang.String dataBeanStringTitle = null;
        java.lang.String dataBeanStringDesc = null;
        // 0x3 takes either bit. A new bean gives 0x1, and 0x1 & 0x3 is not 0. invalidateAll gives
        // 0x2, and 0x2 & 0x3 is not 0.
        if ((dirtyFlags & 0x3L) != 0L) {



            if (bean != null) {

                dataBeanIntIcon = bean.getIconId();

                dataBeanStringTitle = bean.getTitle();

                dataBeanStringDesc = bean.getDesc();

            }
        }
        // Uses the same mask as the check above, so the views are set whenever the values were
        // read, including the null defaults.
        if ((dirtyFlags & 0x3L) != 0L) {

            {
                // If the bean was null, setText(null) leaves the title empty.
                this.tvTitle.setText(dataBeanStringTitle);
                ViewBindingAdapters.setImageRes(this.ivIcon, dataBeanIntIcon);
                this.tvValue.setText(dataBeanStringDesc);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 2 is a separate bit from the 0x1 that setBean uses. The mask 0x3 still makes
            // executeBindings redraw from the current bean.
            mDirtyFlags = 2;
        }

        requestRebind();
    }

    private LiveRedPacketImplBinding(androidx.databinding.DataBindingComponent component, @NonNull View view, Object[] objs) {

        // Arguments follow superclass order: slot 3 for a text view, slot 1 for the icon and slot
        // 2 for a text view. Each slot must match its cast.
        super(component, view, 0
                , (HSingTextXView) objs[3]
                , (ImageView) objs[1]
                , (HSingTextXView) objs[2]
        );

        this.tvTitle.setTag(null);
        this.ivIcon.setTag(null);

        // The superclass has no root parameter, so the root is kept here only to clear its tag.
        this.rootLayout = (ConstraintLayout) objs[0];
        this.rootLayout.setTag(null);
        this.tvValue.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

}
