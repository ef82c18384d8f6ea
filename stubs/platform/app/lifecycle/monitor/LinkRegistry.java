// Stand-in for the RTC SDK's registry of links that follow the app going to the foreground or background.
package platform.app.lifecycle.monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LinkRegistry {
    public interface RegistryListener {
        void setForeground(boolean foreground);
    }

    private static final LinkRegistry INSTANCE = new LinkRegistry();

    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public static LinkRegistry getInstance() {
        return INSTANCE;
    }

    public void register(RegistryListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setForeground(boolean foreground) {
        for (RegistryListener listener : listeners) {
            listener.setForeground(foreground);
        }
    }
}
