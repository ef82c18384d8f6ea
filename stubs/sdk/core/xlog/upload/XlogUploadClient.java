// Stand-in for the RTC SDK's (sdk.core) log file uploader. The upload server belongs to the SDK's maker and
// is not reachable here: an upload reports failure to its listener.
package sdk.core.xlog.upload;

import java.io.FileFilter;

public final class XlogUploadClient {
    public interface Listener {
        void onUploadSuccess(int code, String result);

        void onUploadFailure(int code, String message, Throwable error);
    }

    public static class Params {
        public String token;
        public FileFilter fileFilter;
        public Listener listener;
        public String deviceId;
        public String clientVersion;
        public String extra;
        public String url;
    }

    private XlogUploadClient() {
    }

    public static void upload(Listener listener, String deviceId, String clientVersion, String extra, String url,
            String token, FileFilter fileFilter) {
        if (listener != null) {
            listener.onUploadFailure(-1, "log upload server not available", null);
        }
    }
}
