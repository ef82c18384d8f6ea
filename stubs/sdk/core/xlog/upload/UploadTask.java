// Stand-in for the RTC SDK's (sdk.core) log upload job that runs XlogUploadClient.upload.
package sdk.core.xlog.upload;

public class UploadTask implements Runnable {
    private final XlogUploadClient.Params params;

    public UploadTask(XlogUploadClient.Params params) {
        this.params = params;
    }

    @Override
    public void run() {
        XlogUploadClient.upload(params.listener, params.deviceId, params.clientVersion, params.extra, params.url,
                params.token, params.fileFilter);
    }
}
