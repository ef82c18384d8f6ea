/*
 * Shows a template's name in the label of a list item that also holds thumbnail, mask and download
 * image views. setTemplate stores the Template, sets dirty bit 0x1, notifies property 5 and asks
 * for a rebind, while invalidateAll, called by the constructor, sets 0x2. executeBindings
 * snapshots and clears the bits under the lock and, for either bit, reads getName and writes it to
 * textLabel. Reusing the item with a new template therefore replaces the text on the next pass.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.Template;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Item binding that shows the name of a Template in textLabel. The template is the only variable,
 * with id 5.
 */
public class TemplateItemBinding2 extends TemplateItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private final ConstraintLayout mboundView0;
  
  /**
   * All bits are set to start; the constructor's invalidateAll turns it into 0x2, so the label is
   * written on the first pass even if no template has been set.
   */
  private long mDirtyFlags = -1L;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  static {
    sViewsWithIds.put(R.id.ivThumbnail, 2);
    sViewsWithIds.put(R.id.ivMask, 3);
    sViewsWithIds.put(R.id.ivDownload, 4);
  }
  
  public TemplateItemBinding2(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean handled;
    if (5 == variableId) {
      setTemplate((Template)variable);
      handled = true;
    } else {
      handled = false;
    } 
    return handled;
  }
  
  /**
   * Storing the template before setting the bit under the lock means a pass that sees the bit also
   * sees the new template.
   */
  public void setTemplate(Template template) {
    this.mTemplate = template;
    synchronized (this) {
      this.mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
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
    String name = null;
    Template template = this.mTemplate;
    // Both bits share one mask: 0x1 from setTemplate and 0x2 from invalidateAll, so either one
    // reapplies the name.
    long templateDirty = dirtyFlags & 0x3L;
    // A null template leaves name null, so textLabel is cleared rather than left showing the previous
    // item's name.
    if (templateDirty != 0L && template != null)
      name = template.getName(); 
    if (templateDirty != 0L)
      this.textLabel.setText(name); 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.mDirtyFlags != 0L)
        return true; 
      return false;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.mDirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  private TemplateItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // textLabel is slot 1; the image views at 2 to 4 carry no expression.
    super(bindingComponent, root, 0, (ImageView)bindings[4], (ImageView)bindings[3], (ImageView)bindings[2], (HSingTextXView)bindings[1]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    this.mboundView0.setTag(null);
    this.textLabel.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
