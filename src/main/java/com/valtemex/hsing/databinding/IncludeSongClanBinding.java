package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for include_song_clan_layout, the title bar that song_single_layout includes; its users
 * hold it only as a contained binding.
 */
public abstract class IncludeSongClanBinding extends ViewDataBinding {
  protected IncludeSongClanBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
