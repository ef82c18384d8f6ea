/*
 * Shows a rounded button in one of three looks, focus, each-focus or focused, and passes its
 * clicks to a listener supplied by the caller. The constructor inflates layout_focus_btn into this
 * layout and starts in the focus look through showFocus. Each show method swaps the background
 * shape, text, text colour and a leading icon sized in dp, and none of them records which look is
 * current. Clicks land on the inner container, so onClick forwards them to the listener set
 * through setOnFocusClick and then reports them to the analytics helper.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;

public class FocusBtn extends RelativeLayout implements View.OnClickListener {

    private TextView label;
    private RelativeLayout container;
    /**
     * Kept for the dp conversions in the show methods.
     */
    private Context context;
    private View.OnClickListener focusClickListener;

    public FocusBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as parent attaches the inflated layout to FocusBtn, so root is this view
        // and the lookups below search its children.
        View root = inflater.inflate(R.layout.layout_focus_btn, this);
        container = (RelativeLayout) root.findViewById(R.id.focus_total_rl);
        label = (TextView) root.findViewById(R.id.focus_text);
        // Only the container listens for clicks, so every click reaches onClick through it.
        container.setOnClickListener(this);
        showFocus();
    }

    public void showFocus() {
        container.setBackgroundResource(R.drawable.shape_68px_round_orange);
        label.setText(ResourceHelper.getInstance().getString(R.string.focus));
        label.setTextColor(getResources().getColor(R.color.pure_white));
        Drawable drawableLeft = getResources().getDrawable(R.drawable.add_focus_big);
        // Compound drawables set with setCompoundDrawablesRelative are drawn at their bounds, and
        // a drawable fresh from resources has empty bounds, so they are set here to 16 by 16dp.
        drawableLeft.setBounds(0, 0, ScreenUtil.dpToPxWithContext(context, 16.0f), ScreenUtil.dpToPxWithContext(context, 16.0f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Relative placement puts the icon at the start of the text, which is the left side in
            // left-to-right layouts.
            label.setCompoundDrawablesRelative(drawableLeft, null, null, null);
        } else {
            label.setCompoundDrawablesRelative(drawableLeft, null, null, null);
        }
    }

    public void showEachFocus() {
        // Shares the gray background and text colour of showFocused; only the text and icon
        // differ.
        container.setBackgroundResource(R.drawable.shape_68px_round_gray);
        label.setText(ResourceHelper.getInstance().getString(R.string.each_focus));
        label.setTextColor(getResources().getColor(R.color.gray));
        Drawable drawableLeft = getResources().getDrawable(R.drawable.each_focus_big);
        drawableLeft.setBounds(0, 0, ScreenUtil.dpToPxWithContext(context, 16.0f), ScreenUtil.dpToPxWithContext(context, 16.0f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            label.setCompoundDrawablesRelative(drawableLeft, null, null, null);
        } else {
            label.setCompoundDrawablesRelative(drawableLeft, null, null, null);
        }
    }

    public void showFocused() {
        container.setBackgroundResource(R.drawable.shape_68px_round_gray);
        label.setText(ResourceHelper.getInstance().getString(R.string.has_focused));
        label.setTextColor(getResources().getColor(R.color.gray));
        Drawable drawableLeft = getResources().getDrawable(R.drawable.has_focus_big);
        // This icon is sized 18 by 12dp, unlike the 16dp square in the other two looks.
        drawableLeft.setBounds(0, 0, ScreenUtil.dpToPxWithContext(context, 18.0f), ScreenUtil.dpToPxWithContext(context, 12.0f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            label.setCompoundDrawablesRelative(drawableLeft, null, null, null);
        } else {
            label.setCompoundDrawablesRelative(drawableLeft, null, null, null);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The id check limits forwarding to the container; focusClickListener must be set before
        // the first click, or this line throws NullPointerException.
        if (v.getId() == R.id.focus_total_rl) {
            focusClickListener.onClick(v);
        }
        // Runs for every click, whether or not it was forwarded.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnFocusClick(View.OnClickListener listener) {
        // Replaces any listener set earlier.
        this.focusClickListener = listener;
    }
}
