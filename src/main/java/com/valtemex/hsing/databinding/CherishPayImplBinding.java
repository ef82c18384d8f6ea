/*
 * Finds the views of one item layout, passes them to an inherited set of fields, and on each full
 * rebind sets four text resources. The public constructor collects the views into a nine-slot
 * array through mapBindings, and the private constructor casts each slot into the superclass
 * constructor. It then clears the binding tags and calls invalidateAll. That sets the one dirty
 * bit and schedules executeBindings, which clears the flags and applies the text resources. The
 * binding has no variables and watches no observable fields.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ShadowLayout;

public class CherishPayImplBinding extends ItemListBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // Slots 5 to 8 are matched by view id. Slots 0 to 4 are filled by mapBindings from the
        // binding tags the layout puts on those views.
        VIEW_IDS.put(R.id.iv_cherish_help, 5);
        VIEW_IDS.put(R.id.rv_cherish_function, 6);
        // This id is read from a different R class than the other three, so the view is matched by
        // the id value in that package.
        VIEW_IDS.put(com.km.wekara.R.id.shadow_layout, 7);
        VIEW_IDS.put(R.id.cl_cherish_join_in, 8);
    }

    /**
     * Starting at -1 sets every bit, so hasPendingBindings reports true before the first rebind.
     * invalidateAll in the private constructor then replaces the value with 1.
     */
    private long mDirtyFlags = -1L;

    public CherishPayImplBinding(@NonNull androidx.databinding.DataBindingComponent component, @NonNull View view) {
        // The 9 is the size of the array mapBindings returns, and covers slots 0 to 8 in VIEW_IDS
        // and the tagged views.
        this(component, view, ViewDataBinding.mapBindings(component, view, 9, INCLUDES, VIEW_IDS));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no change to a tracked field leads to a rebind. The superclass is
        // given zero such fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing the flags under one lock means a bit set by a concurrent
        // invalidateAll lands either before the read and is handled now, or after the clear and is
        // left for its own rebind.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Bit 1 is set only by invalidateAll, so the four texts are applied on the first bind and
        // after each later invalidateAll, and at no other time.
        if ((dirtyFlags & 1) != 0L) {

            {
                ViewBindingAdapters.setTextRes(this.cbSelect, R.string.cherish_auto_pay);
                ViewBindingAdapters.setTextRes(this.tvTitle, R.string.cherish_auto_pay_rule);
                ViewBindingAdapters.setTextRes(this.tvSubtitle, R.string.cherish_join_in);
                ViewBindingAdapters.setTextRes(this.tvAction, R.string.cherish_join_in_with_coin);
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
            // Assignment replaces every earlier bit with 1. The -1 start value is therefore never
            // seen by executeBindings.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private CherishPayImplBinding(androidx.databinding.DataBindingComponent component, @NonNull View view, Object[] objs) {

        // Casts follow the parameter order of the superclass constructor, not slot order. Slot 2
        // is expected to be a CheckBox, and a view of another type in that slot throws
        // ClassCastException.
        super(component, view, 0
                , (CheckBox) objs[2]
                , (ConstraintLayout) objs[0]
                , (ConstraintLayout) objs[8]
                , (ImageView) objs[5]
                , (RecyclerView) objs[6]
                , (ShadowLayout) objs[7]
                , (HSingTextXView) objs[3]
                , (HSingTextXView) objs[1]
                , (HSingTextXView) objs[4]
        );

        // These are the five views with binding tags, slots 0 to 4. Their tags are cleared once
        // mapBindings has read them. The views found by id in slots 5 to 8 are left as they are.
        this.cbSelect.setTag(null);
        this.layoutTop.setTag(null);
        this.tvTitle.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvAction.setTag(null);

        // setRootTag stores this binding on the root view so it can be looked up later from that
        // view.
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int fieldId, Object obj) {
        // Nothing is stored, and true comes back for every field id and value.
        return true;
    }

}
