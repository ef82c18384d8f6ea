// Stand-in for the RTC SDK's (sdk.rtc.core) user event that also carries text values.
package sdk.rtc.core.stat.event;

import java.util.LinkedHashMap;
import java.util.Map;

import sdk.rtc.event.UserEvent;

public class GenericEvent extends UserEvent {
    public final Map<String, String> stringValues = new LinkedHashMap<>();

    public GenericEvent(int type) {
        super(type);
    }
}
