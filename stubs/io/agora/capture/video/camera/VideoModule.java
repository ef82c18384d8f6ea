// Stand-in for the Agora capture framework's (io.agora.capture) registry that connects frame consumers to
// channels; frames are handed on by the capture device, which is not present here (see CameraVideoManager).
package io.agora.capture.video.camera;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.agora.capture.framework.modules.consumers.IVideoConsumer;

public final class VideoModule {
    private static final VideoModule INSTANCE = new VideoModule();

    private final Map<Integer, Set<IVideoConsumer>> consumers = new HashMap<>();

    public static VideoModule instance() {
        return INSTANCE;
    }

    public synchronized void connectConsumer(IVideoConsumer consumer, int channelId, int type) {
        Set<IVideoConsumer> set = consumers.get(channelId);
        if (set == null) {
            set = new HashSet<>();
            consumers.put(channelId, set);
        }
        if (set.add(consumer)) {
            consumer.connectChannel(channelId);
        }
    }

    public synchronized void disconnectConsumer(IVideoConsumer consumer, int channelId) {
        Set<IVideoConsumer> set = consumers.get(channelId);
        if (set != null && set.remove(consumer)) {
            consumer.disconnectChannel(channelId);
        }
    }
}
