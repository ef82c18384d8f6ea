/*
 * Static helpers for resources, colors, number formatting, density conversion, LiveData defaults
 * and view visibility, written as Kotlin-style extension functions with Intrinsics null checks on
 * the receiver. Resource lookups go through HSingApplication, and several methods, such as
 * getString, getColor and getValueOrDefault, only forward to another helper here.
 */
package com.quavovo.hsing.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * 通用扩展方法
 */
public final class CommonExtKt {

  public static final int getColorRes(int res) {
    return HSingApplication.getColorById(res);
  }

  /**
   * 如果解析出错返回默认color
   */
  public static final int parseColorOr(int defaultColor, String color) {
    // Null or empty input returns the default without parsing; a string Color.parseColor rejects,
    // such as "red5", is logged and also falls back.
    if (color == null || color.length() == 0) {
      return defaultColor;
    }
    try {
      return Color.parseColor(color);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defaultColor;
  }

  public static final String padZero(long value) {
    // Pads single digits only: 5 gives "05", 12 gives "12".
    if (value < 10) {
      return "0" + value;
    }
    return String.valueOf(value);
  }

  public static final String formatFloat(float value, int digestCouunt) {
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    // Builds a pattern such as "%.2f", so 3.14159 with 2 gives "3.14"; Locale.US keeps the decimal
    // separator a dot.
    String format = "%." + digestCouunt + "f";
    Object[] args = new Object[]{value};
    String result = String.format(Locale.US, format, Arrays.copyOf(args, args.length));
    Intrinsics.checkNotNullExpressionValue(result, "java.lang.String.format(locale, format, *args)");
    return result;
  }

  public static final int getAccentColor() {
    return HSingApplication.getColorById(R.color.accent_color);
  }

  public static final int getVersionCode() {
    HSingApplication application = HSingApplication.getContext();
    Intrinsics.checkNotNullExpressionValue(application, "HSingApplication.getContext()");
    return application.getVersionCode();
  }


  public static final String getString(int res) {
    return getStringRes(res);
  }

  public static final int getColor(int res) {
    return getColorRes(res);
  }

  public static final int dpToPx(float dp) {
    return ScreenUtil.dpToPx(dp);
  }

  public static final float dpToPxFloat(float dp) {
    return ScreenUtil.dpToPxFloat(dp);
  }

  public static final <T> T getValueOrDefault(LiveData<T> value, T defaultValue) {
    return getValueNotNull(value, defaultValue);
  }

  public static final String getStringRes(int res) {
    String s = HSingApplication.getStringById(res);
    Intrinsics.checkNotNullExpressionValue(s, "HSingApplication.getStringById(res)");
    return s;
  }

  /**
   * Scales by the system display density and rounds to the nearest int: 10 at density 2.75 is
   * 27.5, which becomes 28.
   */
  public static final int getDp(Number number) {
    float value = number.floatValue() * Resources.getSystem().getDisplayMetrics().density;
    return kotlin.math.MathKt.roundToInt(value);
  }

  /**
   * Same product as getDp, without rounding.
   */
  public static final float getDpf(Number number) {
    return number.floatValue() * Resources.getSystem().getDisplayMetrics().density;
  }

  public static final <T> T getValueNotNull(final LiveData<T> value, T defaultValue) {
    Intrinsics.checkNotNullParameter(value, "$this$getValueNotNull");
    // Falls back to the default only while the LiveData holds null; the receiver itself must not
    // be null.
    return value.getValue() != null ? value.getValue() : defaultValue;
  }

  public static final void gone(View view) {
    Intrinsics.checkNotNullParameter(view, "$this$gone");
    view.setVisibility(View.GONE);
  }

  /**
   * Unlike GONE, INVISIBLE keeps the view's space in layout.
   */
  public static final void invisible(View view) {
    Intrinsics.checkNotNullParameter(view, "$this$invisible");
    view.setVisibility(View.INVISIBLE);
  }

  public static final void visible(View view) {
    Intrinsics.checkNotNullParameter(view, "$this$visible");
    view.setVisibility(View.VISIBLE);
  }
}
