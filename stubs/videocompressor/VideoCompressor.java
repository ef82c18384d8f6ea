// Stand-in for the video compressor library (videocompressor, not served). Re-encoding a video to a
// smaller size is not done here: compress() reports failure (false), and the caller then sends the
// original video, as it does when compression fails.
package videocompressor;

public final class VideoCompressor {
    private VideoCompressor() {
    }

    public static boolean compress(String sourcePath, String destinationPath, VideoController.CompressProgressListener listener) {
        return false;
    }
}
