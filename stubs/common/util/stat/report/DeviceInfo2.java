// Stand-in for the RTC SDK's log-upload report helper: dates of recent days and a log line per upload step.
package common.util.stat.report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import sg.bigo.opensdk.api.impl.AVContext;

public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    /** Today and the days before it, newest first, as yyyyMMdd. */
    public static List<String> getRecentDates(int days) {
        List<String> dates = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < days; i++) {
            dates.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return dates;
    }

    public static void reportXlogEvent(AVContext context, byte step, byte uploadType, int code) {
        android.util.Log.i("XlogReport", "step " + step + " type " + uploadType + " code " + code);
    }
}
