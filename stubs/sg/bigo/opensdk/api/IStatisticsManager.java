// Stand-in for the RTC open SDK's (sg.bigo.opensdk) statistics sink.
package sg.bigo.opensdk.api;

import sdk.rtc.event.Event;

public interface IStatisticsManager {
    void notifyEvent(Event event);

    int getElapsedTsFromJoinChannel();
}
