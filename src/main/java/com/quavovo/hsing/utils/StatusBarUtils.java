/*
 * Most setters here end in setStatusBarDarkFont(Window, boolean), which flips
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the decor view; the many overloads differ only in name or in
 * taking an Activity, and setStatusBarDark inverts its flag. Colour changes need Android 5 and
 * icon changes Android 6; below those levels the calls do nothing. setImmersive layers layout
 * flags, a transparent colour and the icon mode, in that order.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar look: its height, its colour, immersive layout, and dark or light icons ("dark
 * font" means dark icons on a light bar, which needs Android 6).
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; 0 when it is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isDarkFontSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean supportsTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Dark icons when darkFont is true, light icons otherwise. */
    public static void setStatusBarDarkFont(Window window, boolean darkFont) {
        // Returns silently below API 23, where the light-bar flag does not exist.
        if (window == null || !isDarkFontSupported()) {
            return;
        }
        View decor = window.getDecorView();
        // Read-modify-write, so flags set elsewhere, such as setImmersive's layout flags, survive.
        int flags = decor.getSystemUiVisibility();
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clears only the light-bar bit; every other flag stays as it was.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarDarkFont(Activity activity, boolean darkFont) {
        setStatusBarDarkFont(activity.getWindow(), darkFont);
    }

    public static void setLightStatusBar(Window window, boolean light) {
        // A light bar means dark icons, so the flag passes through unchanged.
        setStatusBarDarkFont(window, light);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        setStatusBarDarkFont(activity.getWindow(), light);
    }

    public static void setLightMode(Window window, boolean light) {
        setStatusBarDarkFont(window, light);
    }

    public static void setLightMode(Activity activity, boolean light) {
        setStatusBarDarkFont(activity.getWindow(), light);
    }

    public static void setStatusBarLight(Window window, boolean light) {
        setStatusBarDarkFont(window, light);
    }

    public static void setStatusBarLight(Activity activity, boolean light) {
        setStatusBarDarkFont(activity.getWindow(), light);
    }

    public static void setStatusBarMode(Window window, boolean darkFont) {
        setStatusBarDarkFont(window, darkFont);
    }

    public static void setStatusBarTextDark(Activity activity, boolean dark) {
        setStatusBarDarkFont(activity.getWindow(), dark);
    }

    /** A dark bar takes light icons. */
    public static void setStatusBarDark(Window window, boolean dark) {
        // Inverted: setStatusBarDark(window, true) asks for light icons, that is, darkFont false.
        setStatusBarDarkFont(window, !dark);
    }

    public static void setStatusBarDark(Activity activity, boolean dark) {
        setStatusBarDarkFont(activity.getWindow(), !dark);
    }

    public static void setStatusBarStyle(Window window, boolean darkFont) {
        setStatusBarDarkFont(window, darkFont);
    }

    public static void setStatusBarStyle(Activity activity, boolean darkFont) {
        setStatusBarDarkFont(activity.getWindow(), darkFont);
    }

    /** A color of -1 keeps the bar's colour. */
    public static void setStatusBarStyle(Window window, boolean darkFont, int color) {
        if (color != -1) {
            setStatusBarColor(window, color);
        }
        // Icons are set whether or not the colour changed.
        setStatusBarDarkFont(window, darkFont);
    }

    public static void setStatusBar(Window window, boolean darkFont) {
        setStatusBarDarkFont(window, darkFont);
    }

    public static void setStatusBar(Window window, boolean darkFont, int color) {
        // Same as the three-argument setStatusBarStyle, with -1 handled the same way.
        setStatusBarStyle(window, darkFont, color);
    }

    public static void setStatusBarColor(Window window, int color) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only when the window draws the system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity.getWindow(), color);
    }

    /** The content draws under a transparent status bar. */
    public static void setImmersive(Window window, boolean darkFont) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content extend under the status bar and LAYOUT_STABLE keeps the
        // insets fixed; OR-ing keeps the existing flags.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(window, Color.TRANSPARENT);
        // Runs after the layout flags are set, and its own read-modify-write keeps them.
        setStatusBarDarkFont(window, darkFont);
    }

    /** A white bar with dark icons where the system can show them, else a black bar. */
    public static void setStatusBarDefault(Activity activity) {
        if (isDarkFontSupported()) {
            setStatusBarStyle(activity.getWindow(), true, Color.WHITE);
        } else {
            setStatusBarColor(activity, Color.BLACK);
        }
    }
}
