/*
 * Holds four panel layouts and a divider, with two variables: a click handler and a
 * LiveSnapshotDir.SnapshotResolution. Their setters are abstract, so storing and applying them
 * lies in a subclass, while the getters read the protected fields.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.LiveSnapshotDir;

public abstract class PanelFourBinding extends ViewDataBinding {
  public final LinearLayout panelOne;

  public final LinearLayout panelTwo;

  public final LinearLayout panelThree;

  public final LinearLayout panelFour;

  public final View divider;

  protected View.OnClickListener mClickHandler;

  protected LiveSnapshotDir.SnapshotResolution mRoomInfo;

  /**
   * The four LinearLayout parameters share one type, so a swapped order compiles but wires the
   * wrong panels.
   */
  protected PanelFourBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout panelOne, LinearLayout panelTwo, LinearLayout panelThree,
      LinearLayout panelFour, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.panelOne = panelOne;
    this.panelTwo = panelTwo;
    this.panelThree = panelThree;
    this.panelFour = panelFour;
    this.divider = divider;
  }

  public abstract void setClickHandler(View.OnClickListener clickHandler);

  public abstract void setRoomInfo(LiveSnapshotDir.SnapshotResolution roomInfo);

  public View.OnClickListener getClickHandler() {
    return mClickHandler;
  }

  /**
   * Returns the field as it stands, which is null while nothing has assigned it.
   */
  public LiveSnapshotDir.SnapshotResolution getRoomInfo() {
    return mRoomInfo;
  }
}
