/*
 * Popup with up and down buttons that steps an integer value between -10 and 10. Each tap updates
 * the label, with a "+" prefix for positive values, and passes the new value to the PageCallback
 * through onPageSelected.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.callback.PageCallback;
import com.quavovo.hsing.utils.ScreenUtil;

public class SoundKeyPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Starts at the value given to the constructor, which is not clamped until the first tap. For
     * example, a start value of 15 shows "15" until a tap brings it to 10.
     */
    private int volume = 0;
    private TextView valueText;
    private LinearLayout upButton;
    private LinearLayout downButton;

    private Context context;
    private LinearLayout contentView;
    private PageCallback volumeListener;

    public SoundKeyPopup(Context context, int volume, PageCallback voiceCallback) {
        super(context);
        this.context = context;
        this.volume = volume;
        this.volumeListener = voiceCallback;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = (LinearLayout)inflater.inflate(R.layout.popupwindow_sound_key, null);
        setContentView(contentView);

        int width = ScreenUtil.dpToPxWithContext(context, 36.67f);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationPopFromBottom);
        // A fully transparent background drawable, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        initViews();
    }

    private void initViews() {
        valueText = contentView.findViewById(R.id.sound_key_tv);
        // The starting value is shown without the "+" prefix, even when it is positive.
        valueText.setText(volume+"");

        upButton = contentView.findViewById(R.id.sound_key_up);
        upButton.setOnClickListener(this);

        downButton = contentView.findViewById(R.id.sound_key_dn);
        downButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sound_key_up:
                // 曲调上升1
                volume++;
                break;
            case R.id.sound_key_dn:
                // 曲调下降1
                volume--;
                break;
            default:
                break;
        }

        // Clamping comes after the step, so a tap up at 10 goes to 11 and then back to 10.
        if (volume > 10) {
            volume = 10;
        }
        if (volume < -10) {
            volume = -10;
        }

        // Zero and negative values use the same text; a negative number already carries its own
        // minus sign.
        if (volume > 0) {
            valueText.setText("+"+volume);
        } else if (volume == 0) {
            valueText.setText(volume+"");
        } else {
            valueText.setText(volume+"");
        }

        // Called on every tap, even when clamping left the value unchanged.
        if (volumeListener != null) {
            volumeListener.onPageSelected(volume);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
