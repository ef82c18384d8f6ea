/*
 * Start and stop contract for something that can be played.
 */
package com.quavovo.hsing.video.render.callback;

public interface Playable {
    void start();

    void stop();
}
