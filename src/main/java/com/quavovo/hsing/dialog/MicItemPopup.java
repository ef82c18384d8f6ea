/*
 * Builds a three-row menu in code. showWithItem stamps every row with the KMicItem as its tag
 * before showing, so a listener reads the action from v.getId() and the item from v.getTag(). The
 * listener is read from the field on each tap, so it can be set before or after construction.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.callback.OnViewClickListener;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

/**
 * Menu for an ordered song on the mic: move it to the top or delete it. Each row's id is its
 * string id and its tag the item the menu was opened for; a tap goes to the listener.
 */
public class MicItemPopup extends BasePopupWindow {
    /**
     * The cancel row's id is the one the click handler checks to skip the listener.
     */
    private static final int[] ACTIONS = {R.string.top_sing_order, R.string.delete_my_sing_order, R.string.cancel};
    private final LinearLayout menuLayout;
    private OnViewClickListener listener;

    public MicItemPopup(Context context) {
        super(context);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackgroundResource(R.drawable.bg_list_dialog);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        for (int action : ACTIONS) {
            TextView row = new TextView(context);
            row.setId(action);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setText(ResourceHelper.getInstance().getString(action));
            // Every tap dismisses the menu, including cancel. Only the other two rows reach the
            // listener, and only when one is set.
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null && v.getId() != R.string.cancel) {
                    listener.onViewClick(v);
                }
            });
            menuLayout.addView(row);
        }
        setContentView(menuLayout);
    }

    public void setListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public void showWithItem(View parent, int gravity, int x, int y, KMicItem item) {
        // Tags are rewritten on each show, so a tap always carries the item from the latest
        // showWithItem call.
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            menuLayout.getChildAt(i).setTag(item);
        }
        showAtLocation(parent, gravity, x, y);
    }
}
