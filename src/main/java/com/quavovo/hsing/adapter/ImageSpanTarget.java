/*
 * Serves as an image loader callback that puts a square image span, size by size pixels, over the
 * range start to end of a shared SpannableStringBuilder and pushes the text into a TextView.
 * onStart sets the resId drawable, and onSuccess sets the downloaded bitmap. The TextView is held
 * only weakly, and each callback acts only if the view is still alive and its tag equals the text
 * followed by the URL. A view that has since been rebound to other text or another URL is
 * therefore left untouched by late callbacks.
 */
package com.quavovo.hsing.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.CenteredImageSpan;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;

import java.lang.ref.WeakReference;

public class ImageSpanTarget implements ImageStrategy.UrlCallback {

    private WeakReference<TextView> textViewRef;
    private SpannableStringBuilder text;
    private int start;
    private int end;
    private int size;

    private int resId;

    public ImageSpanTarget(TextView textView, SpannableStringBuilder text, int start, int end, int size, int resId) {
        this.textViewRef = new WeakReference<>(textView);
        this.text = text;
        this.start = start;
        this.end = end;
        this.size = size;
        this.resId = resId;
    }


    @Override
    public void onStart(String url) {
        if (textViewRef.get() == null) {
            return;
        }
        // The tag must be a String or null; with text "Hi" and url "u" the view must be tagged
        // "Hiu" for the span to apply.
        String tag = (String) textViewRef.get().getTag();
        if (!TextUtils.isEmpty(tag) && tag.equals(text + url)) {
            // The resId drawable stands in until the bitmap arrives. onLoadError does nothing, so
            // this placeholder remains on failure.
            Drawable drawable = HSingApplication.getContext().getResources().getDrawable(resId);
            drawable.setBounds(0, 0, size, size);
            CenteredImageSpan span = new CenteredImageSpan(drawable);
            ///让整个文字居中
            text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // setText is called again because changing spans on the builder alone does not refresh
            // what the TextView shows.
            textViewRef.get().setText(text);
        }
    }

    @Override
    public void onSuccess(Bitmap bitmap, String url) {
        if (textViewRef.get() == null) {
            return;
        }
        String tag = (String) textViewRef.get().getTag();
        if (!TextUtils.isEmpty(tag) && tag.equals(text + url)) {
            BitmapDrawable drawable = new BitmapDrawable(HSingApplication.getContext().getResources(), bitmap);
            drawable.setBounds(0, 0, size, size);
            CenteredImageSpan span = new CenteredImageSpan(drawable);
            ///让整个文字居中
            text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textViewRef.get().setText(text);
        }
    }

    @Override
    public void onLoadError(String url) {
    }
}
