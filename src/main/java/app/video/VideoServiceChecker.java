/*
 * Decides whether a video service is ready; isServiceReady ignores its argument and returns false.
 */
package app.video;

public final class VideoServiceChecker {

    public static boolean isServiceReady(VideoServiceBase base) {
        return false;
    }

}
