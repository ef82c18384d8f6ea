// Stand-in for the media SDK's log hook common.log.SdkLogger: the app hands a Callback to the SDK.
package common.log;

public final class SdkLogger {
    private SdkLogger() {
    }

    public interface Callback {
    }
}
