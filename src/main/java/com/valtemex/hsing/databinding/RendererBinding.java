package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.quavovo.hsing.room.live.views.RendererLayout;

/**
 * Each ViewStubProxy stands for a stub that is inflated on demand. Its view and binding are null
 * until the stub is inflated.
 */
public abstract class RendererBinding extends ViewDataBinding{
    public final ViewStubProxy pageOne;
    public final ViewStubProxy pageTwo;
    public final ViewStubProxy pageThree;
    public final RendererLayout renderer;

    protected RendererBinding(Object bindingComponent, View root, int localFieldCount, ViewStubProxy PageOne, ViewStubProxy PageTwo, ViewStubProxy PageThree, RendererLayout Renderer) {
        super(bindingComponent, root, localFieldCount);
        this.pageOne = PageOne;
        this.pageTwo = PageTwo;
        this.pageThree = PageThree;
        this.renderer = Renderer;
    }
}
