/*
 * Mutable emoji resource record with an id, a name and three URL fields. getDisplayUrl chooses
 * which URL to show in order of preference. A second constructor blanks chosen string fields to ""
 * according to a bit mask.
 */
package com.quavovo.hsing.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EmojiRes {
    private int id;

    private String name;

    private String gif_url;

    private String svg_url;

    private String thumb;

    public EmojiRes(int id, String name, String gif_url, String svg_url, String thumb) {
        this.id = id;
        this.name = name;
        this.gif_url = gif_url;
        this.svg_url = svg_url;
        this.thumb = thumb;
    }

    /**
     * Prefers a non-empty gif_url, then a non-empty svg_url, else thumb, and turns a null result
     * into "". Example: gif_url "" and svg_url "a.svg" give "a.svg"; if both are empty and thumb
     * is null, the result is "". An empty thumb is returned as it is.
     */
    public final String getDisplayUrl() {
        String s;
        if (gif_url != null && gif_url.length() != 0) {
            s = gif_url;
        } else if (svg_url != null && svg_url.length() != 0) {
            s = svg_url;
        } else {
            s = thumb;
        }

        return s != null ? s : "";
    }

    public final String getGif_url() {
        return gif_url;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getSvg_url() {
        return svg_url;
    }

    public final String getThumb() {
        return thumb;
    }

    public final void setGif_url(String gif_url) {
        this.gif_url = gif_url;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSvg_url(String svg_url) {
        this.svg_url = svg_url;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    // Bits in mask select which arguments fall back to their defaults
    public EmojiRes(int id, String name, String gif_url, String svg_url, String thumb, int mask, DefaultConstructorMarker marker) {
        // Bit 1 has no effect here, so id always keeps the passed value. Bits 2, 4, 8 and 0x10
        // replace name, gif_url, svg_url and thumb with "". Example: mask 0x1E blanks all four
        // strings.
        this(id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? "" : gif_url, (mask & 8) != 0 ? "" : svg_url, (mask & 0x10) != 0 ? "" : thumb);
    }
}
