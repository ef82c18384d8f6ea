/*
 * Static hooks, one per kind of session event, each taking a SessionManager.SessionListener and
 * the event's payload: a raw ArrayList, a MessageItem, a SessionItem or nothing. Every method body
 * is empty, so a call neither reads its arguments nor calls the listener. The class holds no
 * state, so the methods can be called in any order.
 */
package com.quavovo.hsing.ui.session;

import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.SessionItem;

import java.util.ArrayList;

// No-op callbacks for SessionManager.SessionListener.
public final class SessionEventDispatcher {

    /**
     * The list parameters are raw ArrayList rather than the typed lists SessionListener takes, so
     * a list of any element type is accepted without a cast.
     */
    public static void notifySessionsLoaded(SessionManager.SessionListener listener, ArrayList sessions) {
    }

    public static void notifyFansLoaded(SessionManager.SessionListener listener, ArrayList items) {
    }

    public static void notifyMessagesLoaded(SessionManager.SessionListener listener, ArrayList items) {
    }

    public static void notifyGroupLoaded(SessionManager.SessionListener listener, ArrayList items) {
    }

    public static void notifyMessageSaved(SessionManager.SessionListener listener, MessageItem item) {
    }

    public static void notifySessionChanged(SessionManager.SessionListener listener, SessionItem item) {
    }

    public static void notifySessionCleared(SessionManager.SessionListener listener, SessionItem item) {
    }

    public static void notifySystemLoaded(SessionManager.SessionListener listener, ArrayList items) {
    }

    public static void notifyMessageUpdated(SessionManager.SessionListener listener, MessageItem item) {
    }

    public static void notifyChorusLoaded(SessionManager.SessionListener listener, ArrayList items) {
    }

    /**
     * Takes only the listener, because a refresh event has no payload.
     */
    public static void notifyRefreshed(SessionManager.SessionListener listener) {
    }

    public static void notifyMessageChanged(SessionManager.SessionListener listener, MessageItem item) {
    }

    public static void notifyMessageMarked(SessionManager.SessionListener listener, MessageItem item) {
    }

    public static void notifyMessageRemoved(SessionManager.SessionListener listener, MessageItem item) {
    }
}
