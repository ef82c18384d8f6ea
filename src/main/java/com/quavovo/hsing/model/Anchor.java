/*
 * Immutable value holding an anchor's type, rid, cover image and title, all fixed by the
 * constructor; the class is final and has getters but no setters.
 */
package com.quavovo.hsing.model;

public final class Anchor {
    private final String cover;
    private final int rid;
    private final String title;
    private final int type;

    public Anchor(int type, int rid, String cover, String title) {
        this.type = type;
        this.rid = rid;
        this.cover = cover;
        this.title = title;
    }

    public final String getCover() {
        return this.cover;
    }

    public final int getRid() {
        return this.rid;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }
}
