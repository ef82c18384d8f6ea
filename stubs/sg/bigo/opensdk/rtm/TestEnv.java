// Stand-in for the RTC open SDK's (sg.bigo.opensdk) test environment switch.
package sg.bigo.opensdk.rtm;

public interface TestEnv {
    boolean isTestEnv();

    boolean isTestMode();

    String getTestLbsIp();

    int getTestLbsPort();
}
