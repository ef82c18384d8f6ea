/*
 * Binds a loading overlay item: it shows a fixed loading label and makes both the root and the
 * effect icon call the view model's cancel handler when tapped. The view model arrives through
 * setEffectBean, which marks dirty bit 0x1 and schedules a rebind. executeBindings then wraps the
 * model in a reused ClickHandler and attaches it, or detaches the listeners when the model is
 * null. Each click is also reported to the analytics auto-track helper after the handler runs.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class LiveRoomItemBinding3 extends LiveGiftEffectBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the loading animation view is found by id, at slot 3; slots 1 and 2 come from
        // binding tags.
        sViewsWithIds.put(com.valtemex.hsing.R.id.ivLoading, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mRootLayout;
    @NonNull
    private final HSingTextXView tvContent;
    // listeners
    private ClickHandler mClickHandler;

    // 用于更新UI
    private long mDirtyFlags = -1L;

    public LiveRoomItemBinding3(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LiveRoomItemBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (WrapSVGAImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            );
        this.effectIcon.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.tvContent = (HSingTextXView) bindings[2];
        this.tvContent.setTag(null);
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
        if (24 == variableId) {
            // Accepts only id 24; a non-null value that is not a LiveViewModel makes the cast
            // throw.
            setEffectBean((LiveViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEffectBean(@Nullable LiveViewModel effectBean) {
        this.effectBean = effectBean;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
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
        LiveViewModel effectBean = this.effectBean;
        android.view.View.OnClickListener viewModelCancelClickBp = null;

        if ((dirtyFlags & 0x3L) != 0) {
            if (effectBean != null) {
                // Example: with a model set, the handler is created once and its bean is replaced
                // on each pass. With a null model the listener stays null, and both views lose
                // their click listeners below.
                viewModelCancelClickBp = (((mClickHandler == null) ? (mClickHandler = new ClickHandler()) : mClickHandler).withBean(effectBean));
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.effectIcon.setOnClickListener(viewModelCancelClickBp);
            this.mRootLayout.setOnClickListener(viewModelCancelClickBp);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Runs only on a full refresh (0x2), that is from the constructor or from
            // invalidateAll, since the label text never changes.
            ViewBindingAdapters.setTextRes(this.tvContent, R.string.loading);
        }
    }

    public static class ClickHandler implements android.view.View.OnClickListener {
        private LiveViewModel bean;
        public ClickHandler withBean(LiveViewModel bean) {
            this.bean = bean;
            // Returning null for a null bean lets callers pass the result straight to
            // setOnClickListener to clear the listener.
            return (bean == null) ? null : this;
        }
        @Override
        @SensorsDataInstrumented
        public void onClick(android.view.View view) {
            // Within this binding the handler is attached only after withBean received a non-null
            // model, so bean is set here.
            bean.onLoadingCancelClick(view);
            // Tracking runs after the handler, so it is skipped if onLoadingCancelClick throws.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
