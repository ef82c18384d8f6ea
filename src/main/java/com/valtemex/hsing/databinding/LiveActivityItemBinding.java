/*
 * Binds a live-activity list item, where the item's activity bean supplies a name that is written
 * into the award text view. Setting the bean marks a dirty bit and schedules a rebind.
 * executeBindings later takes and clears the dirty bits under the lock, and if the bean bit or the
 * full-refresh bit is set it copies the bean's name into the text view. No observable fields are
 * watched, so only the setter or invalidateAll triggers an update.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LiveActivityItemBinding extends LayoutItemLiveActivityOnlineAwardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the icon is found by its id, at slot 2 of the bindings array; the root (slot 0) and
        // the award text (slot 1) are found through their binding tags, which the constructor then
        // clears.
        sViewsWithIds.put(com.valtemex.hsing.R.id.icon, 2);
    }
    // views
    @NonNull
    private final ConstraintLayout mRootLayout;

    // 用于更新UI
    private long mDirtyFlags = -1L;

    public LiveActivityItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LiveActivityItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.room.live.views.LiveOnlineAwardView) bindings[2]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[1]
            );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.awardText.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than 1 is rejected by returning false.
        if (1 == variableId) {
            setActivityBean((com.quavovo.hsing.room.live.bean.LiveActivityBean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setActivityBean(@Nullable com.quavovo.hsing.room.live.bean.LiveActivityBean activityBean) {
        this.activityBean = activityBean;
        synchronized(this) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quavovo.hsing.room.live.bean.LiveActivityBean activityBean = this.activityBean;
        java.lang.String awardTextName = null;

        // Both a bean change (0x1) and a full refresh (0x2) pass this mask. Example: with a null
        // bean, awardTextName stays null and null is what gets written to the view.
        if ((dirtyFlags & 0x3L) != 0) {
            if (activityBean != null) {
                awardTextName = activityBean.getName();
            }


            if ((dirtyFlags & 0x3L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.awardText, awardTextName);
            }
        }
    }
}
