/*
 * A radio button that, at construction, fixes its text direction to right-to-left or left-to-right
 * depending on UrlConfig.isRtlLanguage().
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.facebook.R;
import com.quavovo.hsing.utils.UrlConfig;

/**
 * RadioButton that supports RTL layout by overriding text view direction
 *
 */
public class RTLRadioButton extends AppCompatRadioButton {
    public RTLRadioButton(Context context, AttributeSet attrs) {
        // Passes the radioButtonStyle attribute so that XML inflation still gets default radio
        // button styling.
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public RTLRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The direction is set only here, so a later language change does not affect existing
        // buttons.
        if (UrlConfig.isRtlLanguage()) {
            setTextDirection(TEXT_DIRECTION_RTL);
        } else {
            setTextDirection(TEXT_DIRECTION_LTR);
        }
    }
}
