/*
 * Reports one result of type T through its single method, onResult.
 */
package com.quavovo.hsing.room.live.base;

public interface ResultCallback<T> {
    void onResult(T liveResponse);
}
