/*
 * Formats timestamps and durations for display, with date order and separators set by the build
 * flavor. A static block builds every shared SimpleDateFormat once: day-first patterns for
 * singnow, wekara and india, year-first ones otherwise, and slashes instead of dashes in the india
 * build. The relative formatters compare the calendar year, month and day of a time with now, then
 * pick a today, yesterday, same-year or older format from those shared instances.
 */
package com.quavovo.hsing.utils;

import android.content.Context;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ui.CommonExtKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {
    /**
     * Each formatter is built once in the static block and only read afterwards.
     */
    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat dateTimeFormat;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat dateMinuteFormat;
    private static SimpleDateFormat monthDayFormat;
    private static SimpleDateFormat monthDayTimeFormat;
    private static SimpleDateFormat shortDateFormat;
    private static SimpleDateFormat shortDateTimeFormat;
    private static SimpleDateFormat timeSecondFormat;
    private static SimpleDateFormat fileNameFormat;
    private static SimpleDateFormat isoDateTimeFormat;

    static {
        String dateTimePattern;
        String datePattern;
        String dateMinutePattern;
        String monthDayPattern;
        String monthDayTimePattern;
        String shortDatePattern;
        String shortDateTimePattern;
        String fileNamePattern;

        // Singnow, wekara and india put the time first and the day before the month, as in HH:mm
        // dd-MM-yyyy; other flavors use yyyy-MM-dd HH:mm. Because the flavor comes from
        // ApiConfig.appName and the patterns are fixed at class load, appName must be set before
        // this class is first used.
        if (BuildFlavor.isSingnowOrWekaraOrIndia()) {
            dateTimePattern = "HH:mm:ss dd-MM-yyyy";
            datePattern = "dd-MM-yyyy";
            dateMinutePattern = "HH:mm dd-MM-yyyy";
            monthDayPattern = "dd-MM";
            monthDayTimePattern = "HH:mm dd-MM";
            shortDatePattern = "dd-MM-yy";
            shortDateTimePattern = "HH:mm dd-MM-yy";
            fileNamePattern = "HH.mm.ss-dd-MM-yyyy";
        } else {
            dateTimePattern = "yyyy-MM-dd HH:mm:ss";
            datePattern = "yyyy-MM-dd";
            dateMinutePattern = "yyyy-MM-dd HH:mm";
            monthDayPattern = "MM-dd";
            monthDayTimePattern = "MM-dd HH:mm";
            shortDatePattern = "yy-MM-dd";
            shortDateTimePattern = "yy-MM-dd HH:mm";
            fileNamePattern = "yyyy-MM-dd-HH.mm.ss";
        }

        String timePattern = "HH:mm";

        // Only dashes change, so the india dateTimePattern becomes HH:mm:ss dd/MM/yyyy, while
        // timePattern has no dash and stays HH:mm. The file name pattern gets slashes too, which
        // formatFileTimestamp turns back into dashes.
        if (BuildFlavor.isIndiaBuild()) {
            timePattern = timePattern.replaceAll("-", "/");
            dateTimePattern = dateTimePattern.replaceAll("-", "/");
            datePattern = datePattern.replaceAll("-", "/");
            dateMinutePattern = dateMinutePattern.replaceAll("-", "/");
            monthDayPattern = monthDayPattern.replaceAll("-", "/");
            monthDayTimePattern = monthDayTimePattern.replaceAll("-", "/");
            shortDatePattern = shortDatePattern.replaceAll("-", "/");
            shortDateTimePattern = shortDateTimePattern.replaceAll("-", "/");
            fileNamePattern = fileNamePattern.replaceAll("-", "/");
        }

        SimpleDateFormat unused = new SimpleDateFormat("yyyyMMddHH", Locale.CHINA);
        // Every formatter uses Locale.CHINA rather than the device locale.
        timeFormat = new SimpleDateFormat(timePattern, Locale.CHINA);
        TimeFormatUtil.dateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.CHINA);
        dateFormat = new SimpleDateFormat(datePattern, Locale.CHINA);
        dateMinuteFormat = new SimpleDateFormat(dateMinutePattern, Locale.CHINA);
        monthDayFormat = new SimpleDateFormat(monthDayPattern, Locale.CHINA);
        monthDayTimeFormat = new SimpleDateFormat(monthDayTimePattern, Locale.CHINA);
        shortDateFormat = new SimpleDateFormat(shortDatePattern, Locale.CHINA);
        shortDateTimeFormat = new SimpleDateFormat(shortDateTimePattern, Locale.CHINA);
        // timeSecondFormat and isoDateTimeFormat keep the same fixed pattern in every flavor.
        timeSecondFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        fileNameFormat = new SimpleDateFormat(fileNamePattern, Locale.CHINA);
        isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    /**
     * Today shows HH:mm, yesterday shows the flavor-ordered yesterday label, other days this year
     * show month, day and time, and earlier years show the short date without time. Yesterday
     * requires the same month, so on March 1 a time on February 28 falls to the month-day-time
     * branch, and on January 1 a time on December 31 gets the short date.
     */
    public static String formatSmartDate(Context context, long timeMillis) {
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();

        int messageYear = messageTime.get(Calendar.YEAR);
        int currentYear = now.get(Calendar.YEAR);
        int messageMonth = messageTime.get(Calendar.MONTH);
        int currentMonth = now.get(Calendar.MONTH);
        int messageDay = messageTime.get(Calendar.DAY_OF_MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        if (messageYear == currentYear && messageMonth == currentMonth && messageDay == currentDay) {
            return formatHourMinute(timeMillis);
        } else if (messageYear == currentYear && messageMonth == currentMonth && (currentDay - messageDay) == 1) {
            return formatYesterday(timeMillis);
        } else if (messageYear == currentYear) {
            return formatMonthDayTime(timeMillis);
        } else {
            return formatShortDate(timeMillis);
        }
    }

    /**
     * Today shows HH:mm, and the next day in the same month shows the tomorrow string directly
     * followed by HH:mm, with no space added. Everything else, including past days and a tomorrow
     * that falls in the next month or year, shows month, day and time.
     */
    public static String formatDateWithTomorrow(long timeMillis) {
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();

        int messageYear = messageTime.get(Calendar.YEAR);
        int currentYear = now.get(Calendar.YEAR);
        int messageMonth = messageTime.get(Calendar.MONTH);
        int currentMonth = now.get(Calendar.MONTH);
        int messageDay = messageTime.get(Calendar.DAY_OF_MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        if (messageYear == currentYear && messageMonth == currentMonth) {
            if (messageDay == currentDay) {
                return formatHourMinute(timeMillis);
            } else if (messageDay == currentDay + 1) {
                return HSingApplication.getResString(R.string.tomorrow) + formatHourMinute(timeMillis);
            }
        }
        return formatMonthDayTime(timeMillis);
    }

    public static String formatHourMinute(long timeMillis) {
        return timeFormat.format(new Date(timeMillis));
    }

    /**
     * Formats seconds as minutes and seconds, adding an hours part only from one hour up. Negative
     * input gives 00:00, and a day or more is capped at 23:59:59. For 3725, hours is 1, and the
     * remainder 125 gives 2 minutes and 5 seconds, each part passed through padZero; for 59 there
     * is no hours part.
     */
    public static String formatDuration(long durationSeconds) {
        if (durationSeconds < 0) {
            return "00:00";
        }
        if (durationSeconds >= 86400) {
            return "23:59:59";
        }

        String timeString = "";

        if (durationSeconds >= 3600) {
            long hours = durationSeconds / 3600;
            timeString += CommonExtKt.padZero(hours) + ":";
        }

        long remainingSeconds = durationSeconds % 3600;
        timeString += CommonExtKt.padZero(remainingSeconds / 60) + ":";
        timeString += CommonExtKt.padZero((remainingSeconds % 60) % 60);

        return timeString;
    }

    public static String formatTimeSeconds(long timeMillis) {
        return timeSecondFormat.format(new Date(timeMillis));
    }

    /**
     * Like formatSmartDate, except that times from earlier years keep the hour and minute through
     * the short date-time format.
     */
    public static String formatRecentDate(Context context, long timeMillis) {
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();

        int messageYear = messageTime.get(Calendar.YEAR);
        int currentYear = now.get(Calendar.YEAR);
        int messageMonth = messageTime.get(Calendar.MONTH);
        int currentMonth = now.get(Calendar.MONTH);
        int messageDay = messageTime.get(Calendar.DAY_OF_MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        if (messageYear == currentYear && messageMonth == currentMonth && messageDay == currentDay) {
            return formatHourMinute(timeMillis);
        } else if (messageYear == currentYear && messageMonth == currentMonth && (currentDay - messageDay) == 1) {
            return formatYesterday(timeMillis);
        } else if (messageYear == currentYear) {
            return formatMonthDayTime(timeMillis);
        } else {
            return formatShortDateTime(timeMillis);
        }
    }

    /**
     * Like formatRecentDate, except that a time at most ten minutes old shows the just-now string
     * before any calendar check.
     */
    public static String formatRecentDateWithJustNow(Context context, long timeMillis) {
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();

        int messageYear = messageTime.get(Calendar.YEAR);
        int currentYear = now.get(Calendar.YEAR);
        int messageMonth = messageTime.get(Calendar.MONTH);
        int currentMonth = now.get(Calendar.MONTH);
        int messageDay = messageTime.get(Calendar.DAY_OF_MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        // Ten minutes in milliseconds. A future timestamp makes the difference negative, so it
        // also shows as just now.
        long tenMinutes = 10 * 60 * 1000;
        if (System.currentTimeMillis() - timeMillis <= tenMinutes) {
            return ResourceProvider.getInstance().getString(R.string.just_now);
        }

        if (messageYear == currentYear && messageMonth == currentMonth && messageDay == currentDay) {
            return formatHourMinute(timeMillis);
        } else if (messageYear == currentYear && messageMonth == currentMonth && (currentDay - messageDay) == 1) {
            return formatYesterday(timeMillis);
        } else if (messageYear == currentYear) {
            return formatMonthDayTime(timeMillis);
        } else {
            return formatShortDateTime(timeMillis);
        }
    }

    /**
     * Like formatSmartDate, except that other days this year show only month and day, without a
     * time.
     */
    public static String formatSocialDate(Context context, long timeMillis) {
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();

        int messageYear = messageTime.get(Calendar.YEAR);
        int currentYear = now.get(Calendar.YEAR);
        int messageMonth = messageTime.get(Calendar.MONTH);
        int currentMonth = now.get(Calendar.MONTH);
        int messageDay = messageTime.get(Calendar.DAY_OF_MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        if (messageYear == currentYear && messageMonth == currentMonth && messageDay == currentDay) {
            return formatHourMinute(timeMillis);
        } else if (messageYear == currentYear && messageMonth == currentMonth && (currentDay - messageDay) == 1) {
            return formatYesterday(timeMillis);
        } else if (messageYear == currentYear) {
            return formatMonthDay(timeMillis);
        } else {
            return formatShortDate(timeMillis);
        }
    }

    public static String formatFullDateTime(long timeMillis) {
        return isoDateTimeFormat.format(new Date(timeMillis));
    }

    /**
     * Slashes from the india file pattern are turned back into dashes, so the result contains no
     * slash in any flavor.
     */
    public static String formatFileTimestamp(long timeMillis) {
        return fileNameFormat.format(new Date(timeMillis)).replace('/', '-');
    }

    /**
     * Chat times use formatRecentDate; the feed and list variants below map to the just-now and
     * social formatters.
     */
    public static String formatChatDate(Context context, long timeMillis) {
        return formatRecentDate(context, timeMillis);
    }

    public static String formatFeedDate(Context context, long timeMillis) {
        return formatRecentDateWithJustNow(context, timeMillis);
    }

    public static String formatListDate(Context context, long timeMillis) {
        return formatSocialDate(context, timeMillis);
    }

    /**
     * Uses the flavor-dependent date-time pattern, unlike formatFullDateTime, which is always year
     * first.
     */
    public static String formatDateTime(long timeMillis) {
        return dateTimeFormat.format(new Date(timeMillis));
    }

    /**
     * Splits seconds into zero-padded hour, minute and second strings; for example, 3725 gives 01,
     * 02 and 05. Hours are not capped, so 360000 gives 100, which stays three digits because
     * padding only adds a zero to single digits.
     */
    public static String[] splitDurationHms(long durationSeconds) {
        String[] parts = new String[3];

        long hours = durationSeconds / 3600;
        long remainingSeconds = durationSeconds - hours * 3600;
        long minutes = remainingSeconds / 60;
        long seconds = remainingSeconds - minutes * 60;

        parts[0] = String.valueOf(hours);
        parts[1] = String.valueOf(minutes);
        parts[2] = String.valueOf(seconds);

        for (int i = 0; i < 3; i++) {
            if (parts[i].length() < 2) {
                parts[i] = "0" + parts[i];
            }
        }

        return parts;
    }

    /**
     * Minutes are not folded into hours: 3725 gives 62 and 05.
     */
    public static String[] splitDurationMs(long durationSeconds) {
        String[] parts = new String[2];

        long minutes = durationSeconds / 60;
        long seconds = durationSeconds - minutes * 60;

        parts[0] = String.valueOf(minutes);
        parts[1] = String.valueOf(seconds);

        for (int i = 0; i < 2; i++) {
            if (parts[i].length() < 2) {
                parts[i] = "0" + parts[i];
            }
        }

        return parts;
    }

    public static String formatDateOnly(long timeMillis) {
        return dateFormat.format(new Date(timeMillis));
    }

    public static String formatDateMinute(long timeMillis) {
        return dateMinuteFormat.format(new Date(timeMillis));
    }

    public static String formatMonthDay(long timeMillis) {
        return monthDayFormat.format(new Date(timeMillis));
    }

    public static String formatMonthDayTime(long timeMillis) {
        return monthDayTimeFormat.format(new Date(timeMillis));
    }

    public static String formatShortDate(long timeMillis) {
        return shortDateFormat.format(new Date(timeMillis));
    }

    public static String formatShortDateTime(long timeMillis) {
        return shortDateTimeFormat.format(new Date(timeMillis));
    }

    /**
     * Word order follows the flavor: the time and then the yesterday string for singnow, wekara
     * and india, and the string and then the time elsewhere, with a space between.
     */
    public static String formatYesterday(long timeMillis) {
        if (BuildFlavor.isSingnowOrWekaraOrIndia()) {
            return timeFormat.format(new Date(timeMillis)) + " " + ResourceProvider.getInstance().getString(R.string.yesterday);
        } else {
            return ResourceProvider.getInstance().getString(R.string.yesterday) + " " + timeFormat.format(new Date(timeMillis));
        }
    }

    /**
     * Compares calendar fields in the device's default time zone, so the day boundary is midnight,
     * not a 24-hour window.
     */
    public static boolean isSameDay(long timeMillis) {
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();

        int messageYear = messageTime.get(Calendar.YEAR);
        int currentYear = now.get(Calendar.YEAR);
        int messageMonth = messageTime.get(Calendar.MONTH);
        int currentMonth = now.get(Calendar.MONTH);
        int messageDay = messageTime.get(Calendar.DAY_OF_MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        return messageYear == currentYear && messageMonth == currentMonth && messageDay == currentDay;
    }

    /**
     * Matches only within the current month: on the 1st the target day is 0, which no date has, so
     * the last day of the previous month returns false.
     */
    public static boolean isYesterday(long timeMillis) {
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();

        int messageYear = messageTime.get(Calendar.YEAR);
        int currentYear = now.get(Calendar.YEAR);
        int messageMonth = messageTime.get(Calendar.MONTH);
        int currentMonth = now.get(Calendar.MONTH);
        int messageDay = messageTime.get(Calendar.DAY_OF_MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        return messageYear == currentYear && messageMonth == currentMonth && messageDay == (currentDay - 1);
    }
}
