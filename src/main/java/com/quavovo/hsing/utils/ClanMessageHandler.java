/*
 * Persists clan messages and loads them per clan on a background pool, handing loaded lists back
 * to registered listeners on the main thread. Saving writes the item and then refreshes the clan
 * session in one pooled task. Loading reads the clan's list off the main thread and sends it as
 * message 1 to a Handler on the main looper whose callback is this object. handleMessage then
 * walks the listener list on the main thread.
 */
package com.quavovo.hsing.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.ClanMsgDbHelper;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.model.ClanMsgItem;

import java.util.ArrayList;

public class ClanMessageHandler implements Handler.Callback {
    private static ClanMessageHandler instance;
    private ArrayList<ClanMessageListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper with this object as its callback, so handleMessage runs on the UI
     * thread whichever pool thread sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Double-checked lazy singleton: the unsynchronized check skips the lock once the instance
     * exists.
     */
    public static ClanMessageHandler getInstance() {
        if (instance == null) {
            synchronized (ClanMessageHandler.class) {
                if (instance == null) {
                    instance = new ClanMessageHandler();
                }
            }
        }
        return instance;
    }

    private ClanMessageHandler() {
    }

    public void saveClanMessage(final ClanMsgItem item) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                ClanMsgDbHelper.getInstance(HSingApplication.getInstance()).saveItem(item);
                // Runs only after saveItem returns, in the same task, so the two steps never run
                // out of order.
                SessionDatabase.getInstance(HSingApplication.getInstance()).refreshClanSession();
            }
        });
    }

    public void loadClanMessages(final int clanId) {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                ArrayList<ClanMsgItem> clanMsgItems = ClanMsgDbHelper.getInstance(HSingApplication.getInstance()).listItems(clanId);
                // Deliver the loaded items on the main thread
                Message msg = Message.obtain(handler, 1, clanMsgItems);
                msg.sendToTarget();
            }
        });

    }

    public void addListener(ClanMessageListener listener) {
        // A listener already in the list is not added again, so it gets each loaded list once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ClanMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                for (ClanMessageListener listener : listeners) {
                    // Every listener receives the same list instance, so a listener that changes
                    // it changes what later listeners see.
                    listener.onClanMessagesLoaded((ArrayList<ClanMsgItem>) msg.obj);
                }
                break;
        }
        // Returns true for every what value, so the Handler does no further processing of any
        // message.
        return true;
    }

    public interface ClanMessageListener {
        void onClanMessagesLoaded(ArrayList<ClanMsgItem> items);
    }
}
