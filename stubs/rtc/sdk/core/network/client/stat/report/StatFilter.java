// Stand-in for the RTC SDK's (rtc.sdk.core) filter that strips fields from a statistics record.
package rtc.sdk.core.network.client.stat.report;

import java.util.HashMap;

public interface StatFilter {
    void filter(String type, HashMap<String, String> attr);
}
