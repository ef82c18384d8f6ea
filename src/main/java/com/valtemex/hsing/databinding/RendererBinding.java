/*
 * Holds three ViewStubProxy wrappers and a RendererLayout. The wrappers stand for stubs that
 * inflate only when asked. liveView, loadingView and prepareView are the same proxies as pageOne,
 * pageTwo and pageThree under other names.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.quavovo.hsing.room.live.views.RendererLayout;

public abstract class RendererBinding extends ViewDataBinding{
    public final ViewStubProxy pageOne;
    public final ViewStubProxy pageTwo;
    public final ViewStubProxy pageThree;
    public final RendererLayout renderer;
    public final ViewStubProxy liveView;
    public final ViewStubProxy loadingView;
    public final ViewStubProxy prepareView;

    protected RendererBinding(Object bindingComponent, View root, int localFieldCount, ViewStubProxy PageOne, ViewStubProxy PageTwo, ViewStubProxy PageThree, RendererLayout Renderer) {
        super(bindingComponent, root, localFieldCount);
        this.pageOne = PageOne;
        this.pageTwo = PageTwo;
        this.pageThree = PageThree;
        this.renderer = Renderer;
        // Each alias is the same proxy, so inflating through one name is visible through the
        // other.
        this.liveView = this.pageOne;
        this.loadingView = this.pageTwo;
        this.prepareView = this.pageThree;
    }
}
