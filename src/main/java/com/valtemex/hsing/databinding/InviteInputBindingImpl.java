/*
 * Binds the invite input layout, applying fixed hint and label texts once per full invalidation
 * and attaching a click listener to the send button. Two dirty bits drive the pass: 0x4 for a full
 * rebind and 0x1 for a new listener. setVariable routes a generic variable id to the matching
 * setter. Each setter marks its bit, then requests a rebind, and executeBindings applies only the
 * work the bits ask for.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class InviteInputBindingImpl extends InviteInputBinding {
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  /**
   * Only the text counter view is found by id, as slot 4. The other views carry binding tags in
   * slots 0 to 3.
   */
  private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

  private long dirtyFlags = -1L;

  static {
    VIEWS_WITH_IDS.put(R.id.tv_text_num, 4);
  }

  public InviteInputBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Five slots, 0 to 4, matching the highest slot used, which is 4.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, INCLUDES, VIEWS_WITH_IDS));
  }

  private InviteInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (EditText) bindings[2]
        , (HSingTextXView) bindings[3]
        , (HSingTextXView) bindings[1]
        , (HSingTextXView) bindings[4]
        );
    // The counter view is not cleared here because it was found by id, not by a tag.
    this.rootLayout.setTag(null);
    this.contentEdit.setTag(null);
    this.sendButton.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Constructor and external invalidations both arrive here, so the first pass sets the
        // static texts and also applies the listener, which may still be null.
        dirtyFlags = 0x4L;
    }
    requestRebind();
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
  public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
    // Id 19 goes to the click listener and id 14 to the content. Any other id returns false, which
    // signals that the variable is not handled.
    if (19 == variableId) {
        setClickListener((View.OnClickListener) variable);
    }
    else if (14 == variableId) {
        setContent((String) variable);
    }
    else {
        variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setClickListener(View.OnClickListener ClickListener) {
    this.mClickListener = ClickListener;
    synchronized(this) {
        // ORs the bit in, so a pending full rebind in 0x4 is kept.
        dirtyFlags |= 0x1L;
    }
    // Uses the same id that setVariable maps to the click listener.
    notifyPropertyChanged(19);
    super.requestRebind();
  }

  @Override
  public void setContent(String Content) {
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
        this.dirtyFlags = 0;
    }
    View.OnClickListener clickListener = mClickListener;
    // bit 0x1: click listener changed, bit 0x4: full rebind
    long clickListenerFlags = dirtyFlags & 5;
    // After construction the flags are 0x4, so the hint and both labels are set. A later
    // setClickListener leaves only 0x1 and skips this block.
    if ((dirtyFlags & 0x4L) != 0) {
        ViewBindingAdapters.setHintRes(this.contentEdit, R.string.live_invite_content_hint);
        ViewBindingAdapters.setTextRes(this.sendButton, R.string.clan_key_call_send);
        ViewBindingAdapters.setTextRes(this.titleText, R.string.live_invite_title);
    }
    // The listener is read into a local before the checks, so the pass uses one value even if a
    // setter runs meanwhile.
    if ((clickListenerFlags) != 0) {
        this.sendButton.setOnClickListener(clickListener);
    }
  }
}
