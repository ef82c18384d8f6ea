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
    public static void setTimeText(TextView textView, long j) {
        textView.setText(StringFormatter.formatCount(j));
    }

    public static void loadImage(ImageView imageView, String str) {
        ImageLoader.getInstance().showUrlWith(imageView, str, ImageDefaults.giftPlaceholderOptions);
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String str) {
        // One drawable serves as placeholder, error and fallback image, with rounded corners.
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.fallbackRes(R.drawable.login_ic_hp_nor);
        builder.errorRes(R.drawable.login_ic_hp_nor);
        builder.placeholder(R.drawable.login_ic_hp_nor);
        builder.enableRoundCorners();
        ImageRequest request = builder.build();
        ImageLoader.getInstance().showUrlWith(imageView, str, request);
    }

    public static void setImageRes(ImageView imageView, int i) {
        imageView.setImageResource(i);
    }

    public static void setMarginStart(View view, int i) {
        // Throws ClassCastException unless the parent supplies MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginStart(i);
        // Setting the params back makes the new margin apply on the next layout.
        view.setLayoutParams(layoutParams);
    }

    public static void setHintRes(EditText editText, int i) {
        // i must be a string resource id; the text is resolved through the application.
        editText.setHint(HSingApplication.getResString(i));
    }

    public static void setTextRes(TextView textView, int i) {
        textView.setText(HSingApplication.getResString(i));
    }

    public static void setTimeFromSeconds(TextView textView, long j) {
        // Input is seconds and the formatter gets milliseconds, so 90 becomes 90000.
        textView.setText(TimeFormatUtil.formatHourMinute(j * 1000));
    }
}
