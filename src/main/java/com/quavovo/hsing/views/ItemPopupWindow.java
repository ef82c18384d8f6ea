/*
 * Shows a white, focusable popup holding one vertical column of black text rows, one per title and
 * in the same order. The constructor tags each row with a number and makes this object the click
 * handler of every row, so one onClick serves all rows: it closes the popup, then hands the tapped
 * row and its number to the listener.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavovo.hsing.utils.ScreenUtil;

public class ItemPopupWindow extends PopupWindow implements View.OnClickListener {

    private final OnPopupItemClickListener listener;

    /**
     * One row for each title, in order; a tap on a row closes the popup and hands the listener the
     * row's position, counted from 1.
     */
    public ItemPopupWindow(Context context, OnPopupItemClickListener listener, String... titles) {
        super(context);
        this.listener = listener;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < titles.length; i++) {
            TextView row = new TextView(context);
            row.setText(titles[i]);
            row.setTextColor(Color.BLACK);
            row.setPadding(ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(12));
            // onClick reads this tag back. For the titles "Copy" and "Delete", a tap on Delete
            // gives pos 2, because counting starts at 1, not 0.
            row.setTag(i + 1);
            row.setOnClickListener(this);
            list.addView(row);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The popup is dismissed before the listener runs, so the listener sees it already closed.
        // The cast works because the constructor gave every row an Integer tag.
        listener.onPopupItemClick(v, (Integer) v.getTag());
    }

    public interface OnPopupItemClickListener{

        void onPopupItemClick(View v, int pos);
    }

}
