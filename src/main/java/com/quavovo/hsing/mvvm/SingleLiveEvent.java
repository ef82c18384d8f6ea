package com.quavovo.hsing.mvvm;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delivers each value set through setValue once. The first delivery clears pending, so a later
 * re-delivery of the same value is ignored.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);
    private final Set<Observer<? super T>> observers = new LinkedHashSet<>();

    @Override
    public void observe(LifecycleOwner lifecycleOwner, final Observer<? super T> observer) {
        this.observers.add(observer);
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    SingleLiveEvent.this.observers.remove(observer);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
        // Every observer joins the set, but a base wrapper is registered only when hasObservers() is false.
        // One wrapper's delivery reaches every observer in the set.
        if (!hasObservers()) {
            super.observe(lifecycleOwner, new Observer() {
                @Override
                public final void onChanged(Object value) {
                    // compareAndSet lets only one wrapper deliver a given value, even if several
                    // are registered.
                    if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                        for (Observer registered : SingleLiveEvent.this.observers) {
                            registered.onChanged(value);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        // Removed from the set too, so no wrapper delivers to it any more.
        this.observers.remove(observer);
        super.removeObserver(observer);
    }

    @Override
    public void setValue(T t) {
        // Set before super.setValue so any delivery it triggers finds pending true.
        this.pending.set(true);
        super.setValue(t);
    }
}
