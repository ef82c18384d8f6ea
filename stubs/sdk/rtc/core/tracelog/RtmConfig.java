// Stand-in for the RTC SDK's (sdk.rtc.core) trace log switch.
package sdk.rtc.core.tracelog;

public final class RtmConfig {
    private static final RtmConfig INSTANCE = new RtmConfig();

    public boolean enabled = true;

    public static RtmConfig getInstance() {
        return INSTANCE;
    }
}
