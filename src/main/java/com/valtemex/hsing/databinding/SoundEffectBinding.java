/*
 * Holds the single sound effect editing view of its layout, passed in once by a subclass
 * constructor and exposed as a final field.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.MVEditSoundEffectView;

public abstract class SoundEffectBinding extends ViewDataBinding {
  public final MVEditSoundEffectView soundEffectView;

  protected SoundEffectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MVEditSoundEffectView soundEffectView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.soundEffectView = soundEffectView;
  }
}
