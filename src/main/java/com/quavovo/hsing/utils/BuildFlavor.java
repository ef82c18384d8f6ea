package com.quavovo.hsing.utils;

/**
 * Every flavor check compares ApiConfig.appName with a fixed name, so at most one flavor matches.
 */
public class BuildFlavor {
    public static boolean isSingnowOrWekaraOrIndia() {
        return isSingnow() || isWekara() || isIndia();
    }

    public static boolean isIndiaBuild() {
        return isIndia();
    }

    /**
     * This also requires the user state flag, so it can be false on a Gosing build.
     */
    public static boolean isGosingWithFlag() {
        return AppPrefs.getInstance3().isNewFbUser() && BuildFlavor.isGosingFlavor();
    }

    public static boolean isGosing() {
        return isGosingFlavor();
    }

    public static boolean isGosingFlavor() {
        return ApiConfig.appName.equals("gosing");
    }

    public static boolean isHsing() {
        return ApiConfig.appName.equals("hsing");
    }

    public static boolean isSingnow() {
        return ApiConfig.appName.equals("singnow");
    }

    public static boolean isWekara() {
        return ApiConfig.appName.equals("wekara");
    }

    public static boolean isIndia() {
        return ApiConfig.appName.equals("india");
    }

    /**
     * True only for India builds whose current language is "ur".
     */
    public static boolean isUrduIndia() {
        return ApiConfig.appName.equals("india") && LocaleUtils.getCurrentLanguage().equals("ur");
    }

    public static boolean isHsingGosingOrIndia() {
        return BuildFlavor.isHsing() || BuildFlavor.isGosingFlavor() || BuildFlavor.isIndia();
    }

    public static boolean isWekaraFlavor() {
        return BuildFlavor.isWekara();
    }

    public static boolean isWekaraBuild() {
        return BuildFlavor.isWekara();
    }

    public static boolean isGosingOrIndia() {
        return BuildFlavor.isGosingFlavor() || BuildFlavor.isIndia();
    }

    /**
     * Gosing maps to 1, India to 2, Wekara to 3, Singnow to 4, Hsing to 5, and any other name to
     * 0.
     */
    public static int getFlavorCode() {
        return isGosingFlavor() ? 1 : isIndia() ? 2 : isWekara() ? 3 : isSingnow() ? 4 : isHsing() ? 5 : 0;
    }

    public static boolean isHsingSingnowWekara() {
        return BuildFlavor.isHsing() || BuildFlavor.isSingnow() || BuildFlavor.isWekara();
    }


    public static boolean isGosingWekaraHsing() {
        return BuildFlavor.isGosingFlavor() || BuildFlavor.isWekara() || BuildFlavor.isHsing();
    }

    public static boolean isGosingOrIndiaStrict() {
        return isIndia() || isGosingFlavor();
    }

    /**
     * These feature switches return true for every flavor.
     */
    public static boolean allowsSubscript() {
        return true;
    }

    public static boolean allowsRecording() {
        return true;
    }

    public static boolean allowsBgm() {
        return true;
    }

    public static boolean isGosingOrIndiaBuild() {
        return isGosingFlavor() || isIndia();
    }

    public static boolean isNotGosing() { return !isGosingFlavor(); }

    public static boolean isNotWekara() { return !isWekara(); }

    public static boolean isNotIndiaGosingSingnow() {
        return !isIndia() && !isGosingFlavor() && !isSingnow();
    }

    public static boolean isNotIndiaOrGosing() {
        return !isIndia() && !isGosingFlavor();
    }

    public static boolean isSingnowOrIndia() {
        return BuildFlavor.isSingnow() || BuildFlavor.isIndia();
    }

    /** The club (clan) features: the K-room clan tab, clan gifts and clan rooms, in every flavor. */
    public static boolean isClanEnabled() {
        return true;
    }

    /** The live charm ranking shows where live casting is switched on by the server config. */
    public static boolean hasLiveCharmRank() {
        return ReportUtil.getConfig().liveFeatureOn;
    }

    /** The K-room and talk tabs of the live page, in every flavor. */
    public static boolean hasKRoomTabs() {
        return true;
    }

    public static boolean supportsRadioRoom() {
        return true;
    }

    /** Where live casting leads the K-room tabs: the gosing and india flavors. */
    public static boolean isLiveCastFirst() {
        return isGosingOrIndia();
    }

    /** A new user is asked for the brief profile in every flavor. */
    public static boolean isBriefInfoEnabled() {
        return true;
    }

    /** The KOL contract and earnings (revenue sharing) rows, in every flavor. */
    public static boolean allowsSharing() {
        return true;
    }

    /** Songs with an original vocal track show it, in every flavor. */
    public static boolean supportsOriginal() {
        return true;
    }

    /** WeChat sharing and the constellation tag are for the Chinese-speaking hsing flavor. */
    public static boolean isWechatShareEnabled() {
        return isHsing();
    }

    public static boolean isConstellationEnabled() {
        return isHsing();
    }

    private static Boolean nativeBeat;

    /**
     * Whether beat (.hsing) files go through the native decoder: only when its library
     * (apm-encryption, which AudioJNI loads) is present on this device; otherwise callers read
     * the file themselves.
     */
    public static synchronized boolean supportsNativeBeat() {
        if (nativeBeat == null) {
            boolean loaded;
            try {
                System.loadLibrary("apm-encryption");
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
            nativeBeat = loaded;
        }
        return nativeBeat;
    }

    /**
     * Whether a new user who completed the guide still chooses the app's language: only the flavors that offer a
     * choice (SelectLangDialog's lists, the settings' language row).
     */
    public static boolean getGuideLanguage() {
        return isGosingOrIndia();
    }
}
