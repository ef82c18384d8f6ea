/*
 * Binds a toolbar layout with a text input and a count text to the fields of InputBaseBinding. The
 * static block maps view IDs to slots once, and mapBindings collects the views. The private
 * constructor passes three slots up and keeps the root ConstraintLayout for itself. No data
 * variables are bound; the dirty flag is the only state a binding pass changes.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class EditTextToolbarBinding extends InputBaseBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slot 0 is the root. The input ID takes slot 2 and is cast to EditText, while the toolbar in
    // slot 1 is kept as a plain View.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.valtemex.hsing.R.id.tool_bar, 1);
    sViewsWithIds.put(com.km.wekara.R.id.etInput, 2);
    sViewsWithIds.put(com.valtemex.hsing.R.id.tvTextNum, 3);
  }
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public EditTextToolbarBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 4 is the root plus the three tagged views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private EditTextToolbarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The argument order is input, toolbar, count, which is not the slot order 1, 2, 3.
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[2]
        , (android.view.View) bindings[1]
        , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets the flag and requests a rebind, so the first pass runs executeBindings.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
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
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The value is ignored and true is returned for any ID, since no variables are declared.
    return true;
  }
}
