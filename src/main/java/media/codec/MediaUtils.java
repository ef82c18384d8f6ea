/*
 * Gathers camera helpers and big-endian integer packing. getCameraOrientation combines the camera
 * sensor's mounting angle with the display rotation from getDisplayRotation to get the degrees a
 * preview must turn. The read and write helpers move ints and longs to and from the first 4 or 8
 * bytes of a caller's array, most significant byte first.
 */
package media.codec;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class MediaUtils {

    /**
     * For a back camera mounted at 90 with the display at 270: (90 - 270 + 360) % 360 = 180. For a
     * front camera at 270 with the display at 90: (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
     * Returns 0 on API levels up to FROYO.
     */
    public static int getCameraOrientation(Activity context, int cameraId) {
        int degrees = 0;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            int rotation = getDisplayRotation(context);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                degrees = (info.orientation - rotation + 360) % 360;
            }else{  // front-facing
                degrees = (info.orientation + rotation) % 360;
                degrees = (360 - degrees) % 360;  // compensate the mirror
            }
        }
        return degrees;
    }

    public static List<Camera.Size> getSupportedPreviewSizes2(Camera camera) {
        Camera.Parameters param = camera.getParameters();
        return param.getSupportedPreviewSizes();
    }

    /**
     * Maps the Surface rotation constant to degrees. Any other value gives 0.
     */
    public static int getDisplayRotation(Activity context) {
        int rotation = context.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Needs at least 4 bytes. Masking with 0xff stops sign extension, so the bytes 0x00 0x00 0x01
     * 0xFF read as 511.
     */
    public static int readIntBE(byte[] data) {
        return  (0xff & data[3]) |
                ((0xff & data[2]) <<  8) |
                ((0xff & data[1]) << 16) |
                ((0xff & data[0]) << 24);
    }

    /**
     * Reads bytes 0 to 7, shifting the total left by 8 before each byte, so byte 0 ends up as the
     * top byte.
     */
    public static long readLongBE(byte[] data) {
        long n = 0;
        for (int i = 0; i < 8; ++i) {
            n <<= 8;
            n |= (0xff & data[i]);
        }
        return n;
    }

    /**
     * Fills data[0] to data[3], which must exist; this is the inverse of readIntBE.
     */
    public static void writeIntBE(int nValue, byte[] data) {
        data[0] = (byte) ((nValue >> 24) & 0xFF);
        data[1] = (byte) ((nValue >> 16) & 0xFF);
        data[2] = (byte) ((nValue >> 8) & 0xFF);
        data[3] = (byte) (nValue & 0xFF);
    }

    public static void writeLongBE(long nValue, byte[] data) {
        data[0] = (byte) ((nValue >> 56) & 0xFF);
        data[1] = (byte) ((nValue >> 48) & 0xFF);
        data[2] = (byte) ((nValue >> 40) & 0xFF);
        data[3] = (byte) ((nValue >> 32) & 0xFF);
        data[4] = (byte) ((nValue >> 24) & 0xFF);
        data[5] = (byte) ((nValue >> 16) & 0xFF);
        data[6] = (byte) ((nValue >> 8) & 0xFF);
        data[7] = (byte) (nValue & 0xFF);

    }

    /**
     * Uses the same layout as writeIntBE, in a newly allocated 4-byte array.
     */
    public static byte[] intToBytesBE(int nValue) {
        byte[] data = new byte[4];

        data[0] = (byte) ((nValue >> 24) & 0xFF);
        data[1] = (byte) ((nValue >> 16) & 0xFF);
        data[2] = (byte) ((nValue >> 8) & 0xFF);
        data[3] = (byte) (nValue & 0xFF);

        return data;
    }
}
