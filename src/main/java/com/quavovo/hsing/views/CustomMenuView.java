/*
 * bindMenu builds one square ImageView per menu item in menu order and lays them out in a
 * horizontal, vertically centered row with a margin after each. Each view's click listener passes
 * its item id to the listener given to the same call.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The toolbar's menu drawn as a row of icons: one view per menu item, with the item's id and its
 * icon as background, that reports a tap to the MenuActionListener.
 */
public class CustomMenuView extends LinearLayout {

    public CustomMenuView(Context context) {
        this(context, null);
    }

    public CustomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void bindMenu(Menu menu, MenuActionListener listener) {
        // Earlier views are removed, so calling bindMenu again replaces the row.
        removeAllViews();
        // Each icon is a 24dp square with a 12dp end margin; at density 2 that is 48px and 24px.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        int margin = size / 2;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            ImageView view = new ImageView(getContext());
            // The view takes the item's id, so findViewById with a menu id reaches its icon.
            view.setId(item.getItemId());
            view.setBackground(item.getIcon());
            view.setContentDescription(item.getTitle());
            // Hidden items still get a view, set to GONE, so they take no space in the row.
            view.setVisibility(item.isVisible() ? VISIBLE : GONE);
            int itemId = item.getItemId();
            view.setOnClickListener(v -> {
                // With a null listener, taps are ignored.
                if (listener != null) {
                    listener.onMenuItemClick(itemId);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMarginEnd(margin);
            addView(view, params);
        }
    }

    public interface MenuActionListener {
        void onMenuItemClick(int itemId);
    }
}
