// Stand-in for the RTC open SDK's (sg.bigo.opensdk) build switches and log tags.
package sg.bigo.opensdk.api.impl;

public final class Constants {
    public static final boolean DEBUG_ENABLED = false;
    public static final boolean SUPPORT_VIDEO = true;

    private Constants() {
    }

    public static String getLogTag(Class<?> clazz) {
        return getLogTag(clazz.getSimpleName());
    }

    public static String getLogTag(String name) {
        return "AVSDK-" + name;
    }
}
