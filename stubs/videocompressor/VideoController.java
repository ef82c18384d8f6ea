// Stand-in for the video compressor library's (videocompressor, not served) progress listener.
package videocompressor;

public class VideoController {
    public interface CompressProgressListener {
        void onProgress(float percent);
    }
}
