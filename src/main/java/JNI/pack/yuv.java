/*
 * Java bindings for a native image-conversion library, loaded as "yuv" when the class initializes.
 * Each method converts one frame between ARGB-style pixels and YUV 4:2:0 layouts such as I420,
 * YV12, NV12 and NV21. Some natives are public and called directly. Others are private and reached
 * through camel-case wrappers that pass their arguments through unchanged. Callers supply both the
 * source and the destination arrays, so sizing them for the given width and height is the caller's
 * job.
 */
package JNI.pack;

/**
 * Yuv图像处理工具
 */
public class yuv {
	static {
		// Runs once, on first use of the class. If the library cannot be loaded, an
		// UnsatisfiedLinkError fails class initialization, and any later use of the class throws
		// NoClassDefFoundError.
		System.loadLibrary("yuv");
	}

	/**
	 * The int[] forms hold one ARGB pixel per element and need width*height entries, while a 4:2:0
	 * buffer needs width*height*3/2 bytes; for 640x480 that is 307200 ints and 460800 bytes.
	 */
	public static native int yv12toargbint(byte[] yv12, int[] argb, int width, int height);

	/**
	 * Here ARGB is a byte array at four bytes per pixel, so a 640x480 frame occupies 1228800
	 * bytes.
	 */
	public static native int argbtonv21(byte[] argb, byte[] yuv, int width, int height);

	public static native int i420toargbint(byte[] i420, int[] aRGB, int width, int height);

	public static native int nv12toargbint(byte[] nv12, int[] aRGB, int width, int height);

	public static native int nv21toargbint(byte[] nv21, int[] aRGB, int width, int height);

	public static native int intargbtonv12(int[] aRGB, byte[] nv12, int width, int height);

	public static native int intargbtoyv12(int[] aRGB, byte[] yv12, int width, int height);

	public static native int intargbtonv21(int[] aRGB, byte[] nv21, int width, int height);

	public static native int intargbtoi420(int[] aRGB, byte[] i420, int width, int height);

	/**
	 * Reached only through nv21ToYuv420p, which forwards FlipY unchanged as flipY.
	 */
	private static native int nv21toyuv420p(byte[] Src, byte[] Dst, int Width, int Height, boolean flipY);

	private static native int backCombine(byte[] srcYData, byte[] srcUVData, int srcWidth, int srcHeight, byte[] dstYData,
			byte[] dstUVData, int dstWidth, int dstHeight);

	private static native int frontCombine(byte[] srcYData, byte[] srcUVData, int yStride, int uvStride, byte[] dstYData,
			byte[] dstUVData, int srcWidth, int srcHeight);

	private static native int bgratoi420(byte[] Src, byte[] Dst, int Width, int Height);

	private static native int abgrtoi420(byte[] Src, byte[] Dst, int Width, int Height);

	private static native int rgbatoi420(byte[] src, byte[] dst, int Width, int Height);

	private static native int argbtoi420(byte[] src, byte[] dst, int Width, int Height, boolean flipY);

	private static native int i420toargb(byte[] src, byte[] dst, int Width, int Height);

	private static native int i420toabgr(byte[] src, byte[] dst, int Width, int Height);

	private static native int i420torgba(byte[] src, byte[] dst, int Width, int Height);

	private static native int i420torgb24(byte[] src, byte[] dst, int Width, int Height);

	private static native int i420tobgra(byte[] src, byte[] dst, int Width, int Height);

	/**
	 * I420 keeps U and V in separate planes, whereas NV12 and NV21 interleave them after the Y
	 * plane; both are 4:2:0, so the destination is the same size as the source.
	 */
	private static native int i420tonv12(byte[] src, byte[] dst, int Width, int Height);

	private static native int i420tonv21(byte[] src, byte[] dst, int Width, int Height);

	private static native int nv12toargb(byte[] src, byte[] dst, int Width, int Height);

	private static native int nv21toargb(byte[] src, byte[] dst, int Width, int Height);

	private static native int argbtonv12(byte[] src, byte[] dst, int Width, int Height);

	/**
	 * NV21 and NV12 differ only in the order of the interleaved chroma bytes, so swapping U and V
	 * converts one layout into the other.
	 */
	private static native int swapnv21(byte[] src, byte[] dst, int Width, int Height);

	/**
	 * 把一帧NV21格式的图像带转成YUV420P格式的图像带
	 *
	 * @param NV21Frame    NV21格式的图像带
	 * @param YUV420Frame  YUV420P格式的图像带
	 * @param Width      视频画面的宽
	 * @param Height     视频画面的高
	 * @param FlipY      是否需要翻转视频
	 */
	public static int nv21ToYuv420p(byte[] NV21Frame, byte[] YUV420Frame, int Width, int Height, boolean FlipY) {
		return nv21toyuv420p(NV21Frame, YUV420Frame, Width, Height, FlipY);
	}

	///////////////////////图像格式转换///////////////////////////////////////

	/**
	 * 
	 * @param Src       原始ARGB图像带
	 * @param YUV420Frame ARGB转为I420的目标图像带
	 * @param Width     图像的宽
	 * @param Height    图像的高
	 * @param FlipY     图像是否翻转
	 */
	public static int argbToI420(byte[] Src, byte[] YUV420Frame, int Width, int Height, boolean FlipY) {
		return argbtoi420(Src, YUV420Frame, Width, Height, FlipY);
	}

	/**
	 * 
	 * @param src       原始I420图像带
	 * @param YUV420Frame 原始图像转为NV12的目标图像带
	 * @param Width     图像的宽
	 * @param Height    图像的高
	 */
	public static int i420ToNv12(byte[] src, byte[] YUV420Frame, int Width, int Height) {
		return i420tonv12(src, YUV420Frame, Width, Height);
	}

	/**
	 * 
	 * @param src       原始I420图像带
	 * @param YUV420Frame 原始图像转为NV21的目标图像带
	 * @param Width     图像的宽
	 * @param Height    图像的高
	 */
	public static int i420ToNv21(byte[] src, byte[] YUV420Frame, int Width, int Height) {
		return i420tonv21(src, YUV420Frame, Width, Height);
	}


	/**
	 * 把nv21图像带交换U,V值
	 *
	 * @param src     原始图像带
	 * @param YUV420Frame 交换后的图像带
	 * @param Width   图像的宽
	 * @param Height  图像的高
	 */
	public static int swapNv21(byte[] src, byte[] YUV420Frame, int Width, int Height) {
		return swapnv21(src, YUV420Frame, Width, Height);
	}

	/**
	 * int数组形式的ARGB图像转为I420
	 */
	public static int intArgbToI420(int[] aRGB, byte[] i420, int width, int height) {
		return intargbtoi420(aRGB, i420, width, height);
	}

	/**
	 * int数组形式的ARGB图像转为NV12
	 */
	public static int intArgbToNv12(int[] aRGB, byte[] nv12, int width, int height) {
		return intargbtonv12(aRGB, nv12, width, height);
	}

	/**
	 * int数组形式的ARGB图像转为NV21
	 */
	public static int intArgbToNv21(int[] aRGB, byte[] nv21, int width, int height) {
		return intargbtonv21(aRGB, nv21, width, height);
	}

	/**
	 * int数组形式的ARGB图像转为YV12
	 */
	public static int intArgbToYv12(int[] aRGB, byte[] yv12, int width, int height) {
		return intargbtoyv12(aRGB, yv12, width, height);
	}

	// ARGB image to NV12, passed through like the wrappers above.
	public static int argbToNv12(byte[] argb, byte[] nv12, int width, int height) { return argbtonv12(argb, nv12, width, height); }
}
