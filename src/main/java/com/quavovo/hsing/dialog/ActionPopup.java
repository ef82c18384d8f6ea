/*
 * Builds a vertical menu in code with one text row per string id in ACTIONS, then hands it to the
 * popup as its content. Each row's id is its string id, so a listener can switch on v.getId()
 * against those ids. The listener is attached to rows that already exist, so it can only be set
 * after construction.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

/**
 * Menu of room actions (share, report, copy); each row carries its string id as its own id, and
 * a tap goes to the action listener and closes the menu.
 */
public class ActionPopup extends BasePopupWindow {
    private static final int[] ACTIONS = {R.string.share, R.string.report, R.string.copy};
    private final LinearLayout menuLayout;

    public ActionPopup(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackgroundResource(R.drawable.bg_list_dialog);
        // 14 dp is converted to pixels and truncated. At a density of 2.0 this gives 28 px of
        // vertical padding and 56 px of horizontal padding.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        for (int action : ACTIONS) {
            TextView row = new TextView(context);
            row.setId(action);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setText(ResourceHelper.getInstance().getString(action));
            menuLayout.addView(row);
        }
        setContentView(menuLayout);
    }

    public void setOnActionClickListener(android.view.View.OnClickListener listener) {
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            // Each tap dismisses the menu first and then forwards the row. With a null listener
            // the rows still close the menu, and calling this again replaces the handler on every
            // row.
            menuLayout.getChildAt(i).setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }
}
