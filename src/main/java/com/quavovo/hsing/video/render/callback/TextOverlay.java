/*
 * Lets a caller set an overlay's text and its opacity as a float.
 */
package com.quavovo.hsing.video.render.callback;

public interface TextOverlay {
    void setText(String text);

    void setOpacity(float opacity);
}
