package JNI.pack;

import com.quavovo.hsing.event.EventBus2;
import com.quavovo.hsing.event.LocateListener;
import com.quavovo.hsing.testing.AppFixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The native library's answers (played here through callbackProto, as the library calls it) are
 * dispatched on the app's callback thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtoInterfaceTest {

    // An answer of a type the app has no case for (2) is passed over; the next answer still arrives.
    @Test
    public void anAnswerOfAnUnknownTypeIsPassedOver() {
        List<String> payloads = new CopyOnWriteArrayList<>();
        LocateListener listener = new LocateListener() {
            @Override
            public void onLocateSubType(int subType) {
            }

            @Override
            public void onLocatePayload(String message) {
                payloads.add(message);
            }
        };
        EventBus2.getInstance().addListener(listener);
        ProtoInterface proto = ProtoInterface.getInstance();
        proto.startKeepLive();      // as StartActivity does
        try {
            // answers are dropped until the callback thread's looper runs
            AppFixtures.waitUntil(() -> {
                proto.callbackProto("{\"callback_type\":7,\"method\":2,\"area\":\"first\"}");
                return !payloads.isEmpty();
            });
            proto.callbackProto("{\"callback_type\":2}");
            proto.callbackProto("{\"callback_type\":7,\"method\":2,\"area\":\"next\"}");
            AppFixtures.waitUntil(() -> payloads.stream().anyMatch(p -> p.contains("next")));
        } finally {
            proto.stopKeepLive();
            EventBus2.getInstance().removeListener(listener);
        }
    }
}
