/*
 * Shows gift items in a four-column grid backed by its own adapter, passing item lists, selection
 * and release calls through to it, and changing child drawing order from the stored selection.
 */
package com.quavovo.hsing.ui.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.quavovo.hsing.model.FriendsSongMenuGiftItem;

import java.util.List;

public class GiftInputGridView extends GridView {

  private GiftListAdapter adapter;

  public GiftInputGridView(Context context) {
    this(context, null);
  }

  /**
   * Stays -1 until selectPosition runs, which keeps the default drawing order.
   */
  private int selectedIndex = -1;

  public GiftInputGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    setNumColumns(4);
    setCacheColorHint(Color.TRANSPARENT);
    setColumnWidth(LayoutParams.MATCH_PARENT);
    setOverScrollMode(View.OVER_SCROLL_NEVER);
    // Without this, getChildDrawingOrder below is never consulted.
    setChildrenDrawingOrderEnabled(true);
    setSelector(new ColorDrawable(Color.TRANSPARENT));
    adapter = new GiftListAdapter(context);
    setAdapter(adapter);
  }

  public void refresh() {
    if (adapter != null) {
      adapter.release();
    }
  }

  public void setGiftItems(List<FriendsSongMenuGiftItem> items) {
    if (adapter != null) {
      adapter.setItems(items);
    }
  }

  public void selectPosition(int position, boolean isNextSelect) {
    // Stored here so the next draw pass can reorder children around it.
    selectedIndex = position;
    if (adapter != null) {
      adapter.select(position, isNextSelect);
    }
  }

  // Swaps the selected child with the last one so the selected child is drawn on top.
  @Override
  protected int getChildDrawingOrder(int childCount, int order) {
    if (selectedIndex < 0) {
      return order;
    }
    // With 8 children and selectedIndex 2, pass 7 draws child 2 and pass 2 draws child 7; an index
    // of 9 leaves every pass unchanged.
    if (order == childCount - 1) {
      return selectedIndex <= order ? selectedIndex : order;
    }
    if (order == selectedIndex) {
      return childCount - 1;
    }
    return order;
  }
}
