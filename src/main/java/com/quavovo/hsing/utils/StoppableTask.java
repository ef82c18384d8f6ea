/*
 * Runnable base whose volatile stop flag lets another thread ask run to finish; subclasses poll
 * isStopped.
 */
package com.quavovo.hsing.utils;

public abstract class StoppableTask implements Runnable {
    private volatile boolean stopped;

    public final void stop() {
        this.stopped = true;
    }

    public final boolean isStopped() {
        return this.stopped;
    }
}
