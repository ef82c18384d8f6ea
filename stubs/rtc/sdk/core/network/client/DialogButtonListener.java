// Stand-in for the RTC SDK's (rtc.sdk.core) LBS session. The LBS server is a server of the SDK's maker and
// is not reachable here: every task sent fails at once through NetworkTask.onFailure() on the request thread.
package rtc.sdk.core.network.client;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import rtc.sdk.core.network.client.session.MaterialViewModel;
import rtc.sdk.core.network.client.session.ProtoCallback;
import rtc.sdk.core.network.client.session.SessionControl;
import rtc.sdk.core.network.client.stat.report.StatFilter;
import rtc.sdk.core.util.HttpThreadHolder;

public abstract class DialogButtonListener {
    private final AtomicInteger seq = new AtomicInteger();
    public SessionControl listener;
    public ProtoCallback protoCallback;

    public static DialogButtonListener create(Context context, NetworkConfigBase config, StatFilter filter) {
        return new MaterialViewModel(config, filter);
    }

    public void setListener(SessionControl listener) {
        this.listener = listener;
    }

    public void setProtoCallback(ProtoCallback callback) {
        this.protoCallback = callback;
    }

    public int nextSeq() {
        return seq.incrementAndGet();
    }

    public void send(NetworkTask task) {
        HttpThreadHolder.requestHandler().post(() -> {
            task.makeRequest();
            task.onFailure();
        });
    }
}
