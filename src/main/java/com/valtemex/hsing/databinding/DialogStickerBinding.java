package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;
import com.valtemex.hsing.R;

/**
 * Binding for dialog_sticker under the names its users read. Each alias holds the same view as the
 * StickerDialogBinding field it is set from.
 */
public abstract class DialogStickerBinding extends StickerDialogBinding {
  public final RecyclerView faceToolsRv1;

  public final RecyclerView faceToolsRv2;

  protected DialogStickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView firstTextView, HSingTextXView secondTextView, RecyclerView firstList,
      RecyclerView secondList) {
    super(_bindingComponent, _root, _localFieldCount, firstTextView, secondTextView, firstList,
        secondList);
    this.faceToolsRv1 = firstList;
    this.faceToolsRv2 = secondList;
  }

  public static DialogStickerBinding bind(View view) {
    return (DialogStickerBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.dialog_sticker);
  }
}
