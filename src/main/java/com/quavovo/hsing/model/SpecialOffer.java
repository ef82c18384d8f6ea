/*
 * Immutable record of an offer with six text fields and no setters. The constructor rejects null
 * for any field through Kotlin's parameter check, so every getter returns a non-null string.
 */
package com.quavovo.hsing.model;

import kotlin.jvm.internal.Intrinsics;

public final class SpecialOffer {

    private final String id;

    private final String name;

    private final String image;

    private final String web_preview_url;

    private final String special_price;

    private final String special_id;

    /**
     * All six arguments are strings; note that special_price comes before special_id.
     */
    public SpecialOffer(String id, String name, String image, String web_preview_url, String special_price, String special_id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(web_preview_url, "web_preview_url");
        Intrinsics.checkNotNullParameter(special_price, "special_price");
        Intrinsics.checkNotNullParameter(special_id, "special_id");
        this.id = id;
        this.name = name;
        this.image = image;
        this.web_preview_url = web_preview_url;
        this.special_price = special_price;
        this.special_id = special_id;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSpecial_id() {
        return this.special_id;
    }

    public final String getSpecial_price() {
        return this.special_price;
    }

    public final String getWeb_preview_url() {
        return this.web_preview_url;
    }
}
