package com.quavovo.hsing.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.quavovo.hsing.utils.http.HttpUtils;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Text helpers: formatting with a fixed US locale (digits stay Latin in every language), counts
 * and durations for display, and the GBK byte length that the input limits count in.
 */
public class TextUtil {

    private static final Charset GBK = Charset.forName("GBK");

    protected TextUtil() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String format2(String format, Object... args) {
        return format(format, args);
    }

    public static String formatText(String format, Object... args) {
        return format(format, args);
    }

    public static String getErrorMessage(int resId) {
        return HttpUtils.getErrorText(resId);
    }

    /** Bytes in GBK: a Chinese character counts 2, a Latin letter 1. */
    public static int getGbkByteLength(String text) {
        return text == null ? 0 : text.getBytes(GBK).length;
    }

    /** Display width in half-width cells: characters beyond Latin-1 count 2, the others 1. */
    public static int getDisplayWidth(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += cp > 0xFF ? 2 : 1;
            i += Character.charCount(cp);
        }
        return width;
    }

    /**
     * Short count for display: below 1000 as it is, then thousands and millions with one decimal,
     * a trailing ".0" dropped: 999 "999", 1200 "1.2K", 15000 "15K", 2500000 "2.5M".
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return oneDecimal(count / 1000.0) + "K";
        }
        return oneDecimal(count / 1000000.0) + "M";
    }

    private static String oneDecimal(double value) {
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    public static String formatNumber(long count) {
        return formatCount(count);
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from an hour on. */
    public static String formatDuration(long millis) {
        return TimeFormatUtil.formatDuration(millis / 1000);
    }

    /** Runs of blank lines become one line break, and the text is trimmed. */
    public static String collapseBlankLines(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("(\\r?\\n\\s*){2,}", "\n").trim();
    }

    /** Line breaks become spaces, so the text stays on one line. */
    public static String replaceLineBreaks(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\r?\\n", " ");
    }

    public static String toDisplayText(String text) {
        return collapseBlankLines(text);
    }

    /** The view's text with its blank lines collapsed. */
    public static String wrapText(TextView view) {
        return collapseBlankLines(view.getText().toString());
    }

    /** At most maxLength characters; a longer text is cut and ends in "...". */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text == null ? "" : text;
        }
        return text.substring(0, maxLength) + "...";
    }

    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text holds emoji or other pictographs, which nicknames may not. */
    public static boolean isMostlyPunctuation(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.getType(cp) == Character.OTHER_SYMBOL || Character.charCount(cp) > 1) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /** The number in the text, or 0 for an empty or unreadable one. */
    public static int parseIntSafe(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLongSafe(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
