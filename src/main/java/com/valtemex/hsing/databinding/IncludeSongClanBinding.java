package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;

/**
 * Binding for include_song_clan_layout, the title bar that song_single_layout includes: the clan tag
 * and, for a clan with an alias, the clan nameplate.
 */
public abstract class IncludeSongClanBinding extends ViewDataBinding {
  public final ClanTagView clanTag;

  public final ClanNameplateView clanNameplateOut;

  protected IncludeSongClanBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ClanTagView clanTag, ClanNameplateView clanNameplateOut) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clanTag = clanTag;
    this.clanNameplateOut = clanNameplateOut;
  }
}
