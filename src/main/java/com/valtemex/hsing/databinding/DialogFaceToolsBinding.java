package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

/**
 * Binding for dialog_face_tools under the names its users read. Each alias holds the same view as
 * the FaceToolsBaseBinding field it is set from.
 */
public abstract class DialogFaceToolsBinding extends FaceToolsBaseBinding {
  public final RecyclerView faceToolsRv;

  protected DialogFaceToolsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount, recyclerView);
    this.faceToolsRv = recyclerView;
  }

  public static DialogFaceToolsBinding bind(View view) {
    return (DialogFaceToolsBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.dialog_face_tools);
  }
}
