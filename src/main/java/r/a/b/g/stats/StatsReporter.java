/*
 * Runnable that sends one GenericEvent, built with 48, to the statistics manager of the given
 * context. The event carries the device uuid, or an empty string when none is available, and a
 * result_code taken from the RtmConfig enabled flag.
 */
package r.a.b.g.stats;

import sdk.rtc.core.env.app.AppEnv;
import sdk.rtc.core.stat.event.GenericEvent;
import sdk.rtc.event.UserEvent;
import sdk.rtc.core.tracelog.RtmConfig;
import sdk.rtc.core.util.UuidUtils;

import sg.bigo.opensdk.api.IAVContext;
import sg.bigo.opensdk.api.IStatisticsManager;

public final class StatsReporter implements Runnable {
    public final IAVContext statisticsContext;

    @Override // java.lang.Runnable
    public final void run() {
        // The manager and the config are read each time run executes, so the same reporter can run
        // again to send a fresh event.
        IStatisticsManager statisticsManager = this.statisticsContext.getStatisticsManager();
        String uuid = UuidUtils.getUuid(AppEnv.context);
        boolean notEnabled = !RtmConfig.getInstance().enabled;
        GenericEvent event = new GenericEvent(48);
        event.stringValues.put("uuid", uuid != null ? uuid : "");
        // result_code is 1 when the config flag is not set
        event.putValue("result_code", notEnabled ? 1 : 0);
        statisticsManager.notifyEvent(event);
    }

    public StatsReporter(IAVContext context) {
        this.statisticsContext = context;
    }
}
