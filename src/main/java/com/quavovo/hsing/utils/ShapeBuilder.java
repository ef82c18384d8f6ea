package com.quavovo.hsing.utils;

import android.view.View;

/**
 * Static entry to BackgroundBuilder: each method gives a builder that draws the view's
 * background.
 */
public class ShapeBuilder {

    public static BackgroundBuilder with(View view) {
        return BackgroundBuilder.factory.create(view);
    }

    public static BackgroundBuilder setView(View view) {
        return with(view);
    }

    public static BackgroundBuilder of(View view) {
        return with(view);
    }

    public static BackgroundBuilder ofView(View view) {
        return with(view);
    }
}
