/*
 * Holds references to the views of a nickname row, title, subtitle, level and tag texts, an avatar
 * image and a nick layout. The constructor passes the binding setup to ViewDataBinding and then
 * stores each view; no bind helpers or variables are declared here.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.NickLayout;

public abstract class NickInfoBinding extends ViewDataBinding {
  public final HSingTextXView titleText;

  public final ImageView avatarImage;

  public final HSingTextXView levelText;

  public final HSingTextXView subtitleText;

  public final NickLayout nickLayout;

  public final HSingTextXView tagText;

  protected NickInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView titleText, ImageView avatarImage, HSingTextXView levelText,
      HSingTextXView subtitleText, NickLayout nickLayout, HSingTextXView tagText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.avatarImage = avatarImage;
    this.levelText = levelText;
    this.subtitleText = subtitleText;
    this.nickLayout = nickLayout;
    this.tagText = tagText;
  }
}
