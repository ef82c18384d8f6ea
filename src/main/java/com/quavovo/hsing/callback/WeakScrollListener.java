/*
 * Forwards RecyclerView scroll events to a ScrollCallback that it holds only weakly, so
 * registering this listener on a RecyclerView does not keep the callback alive. Once the callback
 * has been collected, events are silently dropped.
 */
package com.quavovo.hsing.callback;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class WeakScrollListener extends RecyclerView.OnScrollListener {
    private final WeakReference<ScrollCallback> listenerRef;

    public WeakScrollListener(ScrollCallback listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The reference is read once per event; null means the callback was garbage-collected, and
        // the event is then ignored.
        ScrollCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        ScrollCallback listener = listenerRef.get();
        if (listener != null) {
            listener.onScrolled(recyclerView, dx, dy);
        }
    }

    public interface ScrollCallback {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }
}
