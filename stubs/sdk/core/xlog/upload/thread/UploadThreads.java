// Stand-in for the RTC SDK's (sdk.core) log upload thread.
package sdk.core.xlog.upload.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class UploadThreads {
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private UploadThreads() {
    }
}
