package com.quavovo.hsing.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quavovo.hsing.HSingApplication;
import com.valtemex.hsing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus. Listeners register for numeric event ids; a posted message reaches
 * every listener registered for its id on the main thread, the one registered last first (the
 * screen on top before the screens under it, which see what it marked handled): at once when
 * posted there, otherwise through the main looper.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();
    private Handler mainHandler;

    protected EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return getInstance();
    }

    /** Binds delivery to the main looper; called once at start, and on first post otherwise. */
    public synchronized void start() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Adds the listener for each id; a listener is held once per id. */
    public void register(EventListener listener, int... ids) {
        if (listener == null || ids == null) {
            return;
        }
        synchronized (listeners) {
            for (int id : ids) {
                List<EventListener> list = listeners.get(id);
                if (list == null) {
                    list = new ArrayList<>();
                    listeners.put(id, list);
                }
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
    }

    /**
     * Registers as usual, then hands the listener each event of current (the state posted before
     * it came, e.g. a running upload) whose id is among ids, on the main thread.
     */
    public void register(final EventListener listener, List<EventMessage> current, int... ids) {
        register(listener, ids);
        if (listener == null || current == null || ids == null) {
            return;
        }
        for (final EventMessage message : current) {
            if (message == null) {
                continue;
            }
            for (int id : ids) {
                if (message.key == id) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvent(message);
                        }
                    });
                    break;
                }
            }
        }
    }

    public void addListener(EventListener listener, int... ids) {
        register(listener, ids);
    }

    public void subscribe(EventListener listener, int... ids) {
        register(listener, ids);
    }

    /** Removes the listener from every id. */
    public void unregister(EventListener listener) {
        synchronized (listeners) {
            for (List<EventListener> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    public void removeListener(EventListener listener) {
        unregister(listener);
    }

    public void unsubscribe(EventListener listener) {
        unregister(listener);
    }

    public void post(final EventMessage message) {
        if (message == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    /** At once on the main thread, otherwise through the main looper. */
    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        start();
        mainHandler.post(task);
    }

    /** Runs on a copy of the list, so listeners may register or unregister while it runs. */
    private void dispatch(EventMessage message) {
        List<EventListener> targets;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(message.key);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (int i = targets.size() - 1; i >= 0; i--) {
            targets.get(i).onEvent(message);
        }
    }

    public interface EventListener {
        void onEvent(EventMessage event);
    }

    /**
     * A posted event: its id and what the poster hands on with it. The id is also readable as
     * type, code, what, eventId, eventType, eventCode and cmd, the names that listeners switch
     * on; the bus delivers by the id the message was made with, so a poster that uses one of
     * those names for a value of its own still reaches the listeners of that id. A listener that has dealt with a message marks it handled (markHandled, consume,
     * recycle), and the listeners after it, registered earlier, see that (isHandled, isConsumed,
     * isIgnored, isStale, isCancelled).
     */
    public static class EventMessage {
        public int id;
        public int type;
        public int code;
        public int what;
        public int eventId;
        public int eventType;
        public int eventCode;
        public int cmd;

        // outcome of the request the event reports
        public boolean success;
        public boolean failed;
        public boolean error;
        public boolean finished;
        public boolean networkError;
        public boolean httpError;
        public boolean requestError;
        public boolean requestFailed;
        public boolean parseError;
        public boolean parseFailed;
        public boolean loaded;
        public boolean empty;
        public int errorCode;
        public int resCode;
        public int resultCode;
        public String errorMessage;
        public String errorMsg;
        public String resultMsg;

        // values the poster hands on
        public Object data;
        public Object data2;
        public Object obj;
        public Object extra;
        public Object extras;
        public Object extraData;
        public Object extraParam;
        public Object extraPayload;
        public Object payload;
        public Object morePayload;
        public Object moreData;
        public Object longPayload;
        public Object arg;
        public Object arg1;
        public Object arg2;
        public Object param;
        public Object value;
        public Object value1;
        public Object value2;
        public Object result;
        public Object tag;
        public Object requestTag;
        public Object requestData;
        public Object callback;
        public Object target;
        public Object targetId;
        public Object list;
        public Object song;
        public Object radioSong;
        public Object room;
        public Object banners;
        public Object rawJson;
        public Object boolExtra;
        public Object fid;
        public Bundle bundle;
        public boolean flag;
        public boolean ack;
        public boolean signedIn;
        public boolean sent;
        public boolean refresh;
        public int uid;
        public int targetUid;
        public int count;
        public int kind;
        public int subType;
        public int intArg;
        public int intValue;
        public int amount;
        public int extra1;
        public int extra2;
        public int loginType;
        public long messageId;
        public String text;
        public String url;
        public String strArg;
        public String accountNumber;
        public String password;

        private boolean handled;
        private final int key;

        public EventMessage(int id) {
            key = id;
            this.id = id;
            type = id;
            code = id;
            what = id;
            eventId = id;
            eventType = id;
            eventCode = id;
            cmd = id;
        }

        public boolean isSuccess() {
            return success;
        }

        /** The request brought no usable reply; a refusal by the server is not a failure. */
        public boolean isFailed() {
            return failed;
        }

        public boolean isError() {
            return failed;
        }

        public boolean hasError() {
            return failed;
        }

        /** The request got no reply (the album requests set requestError). */
        public boolean isNetworkError() {
            return requestError;
        }

        /** A listener registered after this one has already dealt with the message. */
        public boolean isCancelled() {
            return handled;
        }

        /** The work the event reports has ended. */
        public void complete() {
            finished = true;
        }

        public void markHandled() {
            handled = true;
        }

        public void consume() {
            markHandled();
        }

        public void recycle() {
            markHandled();
        }

        public boolean isHandled() {
            return handled;
        }

        public boolean isConsumed() {
            return handled;
        }

        public boolean isIgnored() {
            return handled;
        }

        public boolean isStale() {
            return handled;
        }

        /** Toasts the server's error text, or the network-failure text when there is none. */
        public void showError() {
            HSingApplication app = HSingApplication.getInstance();
            String text = errorMessage != null && errorMessage.length() > 0 ? errorMessage
                    : app.getString(R.string.net_is_invalid_tip);
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        }

        /** The poster has already filled param, extraData and extraParam; nothing is left to read. */
        public void parse() {
        }
    }

    public static class Event extends EventMessage {
        public Event(int id) {
            super(id);
        }
    }

    public static class CIBasicEvent extends EventMessage {
        public CIBasicEvent(int id) {
            super(id);
        }
    }
}
