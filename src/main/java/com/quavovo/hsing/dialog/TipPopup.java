/*
 * Inflates a title and a content text view into a wrap-content popup without a dimmed background.
 * Subclasses set the content before showing, and a tap anywhere on the bubble dismisses it.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

/**
 * Small tip bubble with an optional title; a tap on it closes it.
 */
public class TipPopup extends BasePopupWindow {
    private final TextView titleView;
    private final TextView contentView;

    public TipPopup(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setDimBackground(false);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_kroom_tip, null);
        titleView = (TextView) view.findViewById(R.id.tip_popup_title);
        contentView = (TextView) view.findViewById(R.id.tip_popup_content);
        view.setOnClickListener(v -> dismiss());
        setContentView(view);
        // Passing null starts with the title hidden, so only popups that set a title show one.
        setTitle(null);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title is set to GONE, so it takes no space in the bubble.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
