// Stand-in for the video SDK's (media.rtc) camera lookup: the ids of the front and back cameras, -1 if absent.
package media.rtc.core.util;

import android.hardware.Camera;

public final class CameraIndexHelper {
    public static int frontCameraIndex = -1;
    public static int backCameraIndex = -1;
    private static boolean inited;

    private CameraIndexHelper() {
    }

    public static synchronized void ensureInit() {
        if (inited) {
            return;
        }
        inited = true;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraIndex == -1) {
                    frontCameraIndex = i;
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraIndex == -1) {
                    backCameraIndex = i;
                }
            }
        } catch (RuntimeException ignored) {
            // no camera service on this device
        }
    }

    public static int getFrontCameraIndex() {
        ensureInit();
        return frontCameraIndex;
    }

    public static int getBackCameraIndex() {
        ensureInit();
        return backCameraIndex;
    }
}
