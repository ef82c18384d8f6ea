/*
 * Base binding that holds the render parameter shared by every binding subclass.
 */
package com.quavovo.hsing.video.edit.binding;

import com.quavovo.hsing.videoedit.RenderParam;

import kotlin.jvm.internal.Intrinsics;

/**
 * Description: 绑定的渲染Param
 */
public abstract class RenderBinding {
    private final RenderParam context;

    public RenderBinding(RenderParam renderParam) {
        // Subclasses call super before their own checks, so a null param always fails here first.
        Intrinsics.checkNotNullParameter(renderParam, "param");
        this.context = renderParam;
    }

    public final RenderParam getContext() {
        return this.context;
    }
}
