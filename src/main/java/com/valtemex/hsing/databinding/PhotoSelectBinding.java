/*
 * Binds a photo-selection screen to the fields of MainPagerBinding: a toolbar, an indicator, a
 * pager, top and bottom bars, a max-select text, a RecyclerView and a title view. The title view
 * is driven by one variable, a click handler. setVariable sends id 2 to setClickHandler, which
 * stores the handler, sets dirty bit 1 and requests a rebind. executeBindings attaches the handler
 * to titleView when bit 1 or the initial bit 2 is set. It sets the title text from a string
 * resource only on the initial pass.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valtemex.hsing.R;
import com.quavovo.hsing.binding.TextBindingAdapter;
import com.quavovo.hsing.views.HSingTextXView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class PhotoSelectBinding extends MainPagerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // titleView in slot 1 is found by its binding tag, not by an id. The ids listed here take
        // slots 2 to 8.
        sViewsWithIds.put(R.id.real_tool_bar, 2);
        sViewsWithIds.put(R.id.indicator, 3);
        sViewsWithIds.put(R.id.viewpager, 4);
        sViewsWithIds.put(R.id.lyBottom, 5);
        sViewsWithIds.put(R.id.lyTop, 6);
        sViewsWithIds.put(R.id.tvMaxSelect, 7);
        sViewsWithIds.put(R.id.rv, 8);
    }

    // Dirty bits: 1 = click handler, 2 = initial bind
    private long mDirtyFlags = -1L;

    private final RelativeLayout mRootView;

    public PhotoSelectBinding(DataBindingComponent bindingComponent, View root) {
        // Nine slots: the root, titleView, and the seven ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 2 :
                setClickHandler((View.OnClickListener) variable);
                break;
            default :
                // Ids other than 2 are reported as not belonging to this layout.
                variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickHandler(View.OnClickListener ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized (this) {
            // OR-ing keeps the initial bit 2 if the first pass has not run yet.
            mDirtyFlags |= 1L;
        }
        // Fires the change for property id 2, matching the id handled in setVariable.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset under the lock, so a concurrent setter's bit survives for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickHandler = this.mClickHandler;

        // After setClickHandler alone, dirtyFlags is 1: 1 & 3 = 1 attaches the handler, while 1 &
        // 2 = 0 skips the text.
        if ((dirtyFlags & 3) != 0) {
            this.titleView.setOnClickListener(clickHandler);
        }
        if ((dirtyFlags & 2) != 0) {

            // Runs only when bit 2 is set, that is after invalidateAll. Changing the handler does
            // not reset the text.
            TextBindingAdapter.setTextRes(this.titleView, R.string.select_photo_complete);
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
            // Replaces the flags with the initial bit, which every check in executeBindings
            // includes.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    private PhotoSelectBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the superclass parameter order, so the indicator (slot 3) comes
        // before the bars (slots 5 and 6) and the toolbar (slot 2).
        super(bindingComponent, root, 0
                , (HSingTextXView) bindings[1]
                , (MagicIndicator) bindings[3]
                , (ConstraintLayout) bindings[5]
                , (ConstraintLayout) bindings[6]
                , (Toolbar) bindings[2]
                , (RecyclerView) bindings[8]
                , (HSingTextXView) bindings[7]
                , (ViewPager2) bindings[4]
        );
        this.titleView.setTag(null);
        // The root is a RelativeLayout, kept here only so its tag can be cleared.
        this.mRootView = (RelativeLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
