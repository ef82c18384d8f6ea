// Stand-in for the RTC open SDK's (sg.bigo.opensdk) request signer: keeps the test-environment flag.
package sg.bigo.opensdk.rtm.rtmexchangekey;

public final class SignUtil {
    public static volatile boolean testEnv;

    private SignUtil() {
    }

    public static void setTestEnv(boolean test) {
        testEnv = test;
    }
}
