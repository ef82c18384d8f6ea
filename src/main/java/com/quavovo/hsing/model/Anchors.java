/*
 * Wraps a list of Anchor values; the constructor stores the given list reference and the getter
 * returns that same reference.
 */
package com.quavovo.hsing.model;

import java.util.List;

public final class Anchors {
    private final List<Anchor> anchors;

    public Anchors(List<Anchor> anchors) {
        this.anchors = anchors;
    }

    public final List<Anchor> getAnchors() {
        return this.anchors;
    }
}
