/*
 * Exposes native JPEG decoding into an int array, with width and height readers; the static block
 * picks which native libraries to load by API level.
 */
package JNI.pack;

import android.os.Build;

public class JpegDecoder {
	static {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			System.loadLibrary("ijkffmpeg");
			System.loadLibrary("ijksdl");
			System.loadLibrary("ijkplayer");
		} else {
			System.loadLibrary("ijkplayer");
		}
	}

	public static native int[] decodeJpeg(byte[] pInputArray, int pLen);

	public static native int getWidth();

	public static native int getHeight();
}
