// Stand-in for the RTC SDK's (rtc.sdk.core) session statistics: times each recorded signal and logs it.
package rtc.sdk.core.network.client.stat.report;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StatManager {
    private final StatFilter filter;
    private final AtomicInteger counter = new AtomicInteger();
    private final Map<String, Long> startTimes = new HashMap<>();
    public volatile boolean foreground = true;
    public volatile long foregroundTime;
    public final Runnable backgroundTask = () -> foregroundTime = 0L;

    public StatManager(StatFilter filter) {
        this.filter = filter;
    }

    public synchronized String startRecord(byte type) {
        String tag = type + "-" + counter.incrementAndGet();
        startTimes.put(tag, SystemClock.elapsedRealtime());
        return tag;
    }

    public synchronized void endRecord(String tag, int result) {
        Long start = startTimes.remove(tag);
        if (start == null) {
            return;
        }
        HashMap<String, String> attr = new HashMap<>();
        attr.put("result", String.valueOf(result));
        attr.put("cost", String.valueOf(SystemClock.elapsedRealtime() - start));
        if (filter != null) {
            filter.filter("2", attr);
        }
        Log.d("SessionStatManager", tag + " " + attr);
    }
}
