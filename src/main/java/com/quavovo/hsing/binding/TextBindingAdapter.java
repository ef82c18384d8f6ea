package com.quavovo.hsing.binding;

import android.widget.TextView;

import com.quavovo.hsing.utils.ResourceHelper;

/**
 * Binding adapter of layouts that set a text by string resource, read in the app's language.
 */
public class TextBindingAdapter {

    public static void setTextRes(TextView view, int textRes) {
        view.setText(ResourceHelper.getInstance().getString(textRes));
    }
}
