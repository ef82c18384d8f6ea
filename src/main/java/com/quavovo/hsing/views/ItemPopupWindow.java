package com.quavovo.hsing.views;

import android.view.View;
import android.widget.PopupWindow;

public class ItemPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Clicks do nothing here. OnPopupItemClickListener is never called by this class.
     */
    @Override
    public void onClick(View v) {
    }

    public interface OnPopupItemClickListener{

        void onPopupItemClick(View v, int pos);
    }

}
