/*
 * Converts between dp and pixels and reads screen sizes, mostly from the application's
 * DisplayMetrics, while the WithContext variants and pxToDp use the passed context's. It also
 * reads system bar heights by framework resource name, hides the soft keyboard, hit-tests a screen
 * point against a view, and shows a blurred bitmap.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.media.frame.BitmapEffects;

/**
 * Screen measures and dp/px conversion at the app's display density.
 */
public class ScreenUtil {

    /**
     * Fetched on every call, so a changed configuration is seen without any caching.
     */
    private static DisplayMetrics metrics() {
        return HSingApplication.getInstance().getResources().getDisplayMetrics();
    }

    /** Rounded to the nearest pixel: 1.5 dp at density 3 gives 5 px (4.5 rounds up). */
    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static float dpToPxFloat(float dp) {
        // Unrounded: 1.5 dp at density 3 gives 4.5 px.
        return dp * metrics().density;
    }

    /**
     * dp2px, dp2pxF and dpToPxRadius are plain aliases of the two conversions above.
     */
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static float dp2pxF(float dp) {
        return dpToPxFloat(dp);
    }

    public static float dpToPxRadius(float dp) {
        return dpToPxFloat(dp);
    }

    public static int dpToPxWithContext(Context context, float dp) {
        // Rounds after scaling: 0.4 dp at density 2 gives 0.8, then 1 px.
        return Math.round(dpToPxFloatWithContext(context, dp));
    }

    public static float dpToPxFloatWithContext(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        // No rounding: 90 px at density 3 gives 30 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The whole display, system bars included. */
    public static int getRealScreenHeight() {
        WindowManager wm = (WindowManager) HSingApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    public static int getNavigationBarHeight(Context context) {
        // Looks up the framework dimen by name; 0 when the platform does not define it.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        // Resolved against the context's theme, so the context passed matters; 0 when the theme
        // sets no actionBarSize, and recycle returns the array to the pool.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return height;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing service makes this a no-op.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Whether the screen point (x, y) lies inside the view's area on screen. */
    public static boolean isTouchInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        // Screen coordinates, so x and y must be raw screen values, not view-local ones.
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        // Right and bottom edges are exclusive: a 50x40 view at (100, 200) contains x 100 to 149
        // and y 200 to 239.
        return rect.contains(x, y);
    }

    /** Shows a blurred copy of the bitmap in the image view; a failed blur leaves it unchanged. */
    public static void setBlurredBitmap(Bitmap bitmap, ImageView imageView) {
        Bitmap blurred = BitmapEffects.blur(bitmap);
        if (blurred != null) {
            imageView.setImageBitmap(blurred);
        }
    }
}
