// Stand-in for the video SDK's (media.rtc) build switches: a release build.
package media.rtc.core;

public final class SdkBuildConfig {
    public static final boolean debug = false;

    private SdkBuildConfig() {
    }
}
