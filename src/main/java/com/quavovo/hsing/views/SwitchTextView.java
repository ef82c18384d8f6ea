/*
 * Toggle between a beautified and an original video label. A tap styles the tapped option as
 * selected and passes the tap on to one listener. It inflates its own layout, labels both texts
 * from resources, and handles their clicks itself. The switch listener receives the tapped
 * TextView and can tell the option by its id.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * beauty/origin切换view
 */
public class SwitchTextView extends RelativeLayout implements View.OnClickListener {

    private int selectedColor, normalColor;
    private TextView beautyTv, originTv;
    private Drawable selectedBackground;

    private OnClickListener switchListener;

    public SwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated with the application context rather than the view's context, so theme
        // attributes in the layout resolve against the application theme.
        View root = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.switch_text_view, this);
        beautyTv = (TextView) root.findViewById(R.id.beauty_tv);
        beautyTv.setText(ResourceHelper.getInstance().getString(R.string.skin_white));
        originTv = (TextView) root.findViewById(R.id.origin_tv);
        originTv.setText(ResourceHelper.getInstance().getString(R.string.orig_video));

        beautyTv.setOnClickListener(this);
        originTv.setOnClickListener(this);

        // Colors and the shared background are loaded once here and reused on every tap.
        selectedColor = HSingApplication.getInstance().getResources().getColor(R.color.orange);
        normalColor = HSingApplication.getInstance().getResources().getColor(R.color.pure_white);
        selectedBackground = HSingApplication.getInstance().getResources().getDrawable(R.drawable.shape_circle_white);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The tapped text gets the selected color and the shared background, and the other gets
        // the normal color and none, so one Drawable instance moves between the two. Until the
        // first tap, both texts keep their layout styling.
        switch (v.getId()) {
            case R.id.beauty_tv:
                beautyTv.setTextColor(selectedColor);
                originTv.setTextColor(normalColor);
                beautyTv.setBackground(selectedBackground);
                originTv.setBackground(null);
                break;
            case R.id.origin_tv:
                beautyTv.setTextColor(normalColor);
                originTv.setTextColor(selectedColor);
                beautyTv.setBackground(null);
                originTv.setBackground(selectedBackground);
                break;
        }
        // Called on every tap, including a tap on the option already selected; setOnSwitchListener
        // must have been called first.
        switchListener.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnSwitchListener(OnClickListener listener) {
        switchListener = listener;
    }

}
