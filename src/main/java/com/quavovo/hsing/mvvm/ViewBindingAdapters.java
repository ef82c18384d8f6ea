/*
 * Static helpers that put values onto views: formatted counts and times, text and hints from
 * string resources, images loaded by URL or resource id, and a start margin. Each helper takes the
 * target view first, then the value.
 */
package com.quavovo.hsing.mvvm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

public class ViewBindingAdapters {
    public static void setTimeText(TextView textView, long count) {
        textView.setText(StringFormatter.formatCount(count));
    }

    public static void loadImage(ImageView imageView, String url) {
        // Loads url with the shared giftPlaceholderOptions request rather than building a new one
        // on each call.
        ImageLoader.getInstance().showUrlWith(imageView, url, ImageDefaults.giftPlaceholderOptions);
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String url) {
        // One drawable serves as the fallback, error and placeholder image, and corners are
        // rounded; a new request is built on each call.
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.login_ic_hp_nor);
        builder.errorRes(R.drawable.login_ic_hp_nor);
        builder.placeholder(R.drawable.login_ic_hp_nor);
        builder.enableRoundCorners();
        ImageRequest request = builder.build();
        ImageLoader.getInstance().showUrlWith(imageView, url, request);
    }

    public static void setImageRes(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    public static void setMarginStart(View view, int margin) {
        // The cast requires the view's current layout params to be MarginLayoutParams, otherwise a
        // ClassCastException is thrown; margin is in pixels, and setLayoutParams re-applies the
        // params so the change takes effect.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginStart(margin);
        view.setLayoutParams(layoutParams);
    }

    public static void setHintRes(EditText editText, int resId) {
        // resId must be a string resource id; the text is resolved through the application.
        editText.setHint(HSingApplication.getResString(resId));
    }

    public static void setTextRes(TextView textView, int resId) {
        textView.setText(HSingApplication.getResString(resId));
    }

    public static void setTimeFromSeconds(TextView textView, long seconds) {
        // seconds is converted to milliseconds before formatting; for example, 90 becomes 90000.
        textView.setText(TimeFormatUtil.formatHourMinute(seconds * 1000));
    }
}
