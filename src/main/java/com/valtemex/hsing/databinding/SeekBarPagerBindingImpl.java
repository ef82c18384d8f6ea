/*
 * Binds a panel holding a seek bar with a value label and a default marker, an indicator and a
 * ViewPager2. A click listener, set through variable id 2 or setClickListener, is attached to the
 * content layout and the divider whenever its flag 0x1 or the full-rebind flag 0x2 is pending. The
 * eight mapped slots split into three tagged views at 0 to 2 and five id-mapped views at 3 to 7.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class SeekBarPagerBindingImpl extends AbstractViewPagerBinding   {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tvValue, 3);
        viewsWithIds.put(R.id.seekBar, 4);
        viewsWithIds.put(R.id.defaultPoint, 5);
        viewsWithIds.put(R.id.indicator, 6);
        viewsWithIds.put(R.id.viewpager, 7);
    }

    public SeekBarPagerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eight slots; for example the seekBar id maps to 4 and the viewpager id to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
    }
    private SeekBarPagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Superclass order differs from slot order: the default marker at slot 5 and the indicator
        // at slot 6 come first.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[5]
            , (com.quavovo.hsing.views.CustomIndicator) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.SeekBar) bindings[4]
            , (android.view.View) bindings[1]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            , (androidx.viewpager2.widget.ViewPager2) bindings[7]
            );
        // Slots 0 to 2 are the tagged views, held by these three fields, and each tag is cleared
        // after mapping.
        this.contentLayout.setTag(null);
        this.panelLayout.setTag(null);
        this.divider.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-rebind flag; executeBindings tests 0x3, so the listener is
                // reapplied even if none was ever set.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (2 == variableId) {
                // A variable of any other type fails this cast with a ClassCastException.
                setClickListener((android.view.View.OnClickListener) variable);
            }
            else {
                // Unknown ids are reported back as not set.
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // ORed so that a pending full-rebind flag is kept.
            dirtyFlags |= 0x1L;
        }
        // Tells registered property-change callbacks that variable id 2 changed.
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
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot and clear happen under the lock, and the view work runs outside it, so a
            // listener set meanwhile schedules another pass.
            this.dirtyFlags = 0;
        }
        android.view.View.OnClickListener mClickListener = this.mClickListener;

        // Example: after setClickListener only 0x1 is set, and 0x1 & 0x3 is nonzero, so both views
        // get the listener.
        if ((dirtyFlags & 0x3L) != 0) {
            this.contentLayout.setOnClickListener(mClickListener);
            this.divider.setOnClickListener(mClickListener);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): null
    flag mapping end*/
}
