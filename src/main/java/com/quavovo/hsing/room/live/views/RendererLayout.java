/*
 * Hosts the live-room video surfaces: a local camera preview for the host and a remote video view
 * for viewers. Both are added at index 0, so they sit beneath views already in the layout.
 * bindLifecycle ties the host's preview start and stop to ON_START and ON_STOP, and for viewers it
 * adds a full-size placeholder background instead. removeBackground takes that placeholder away
 * and onUserOffline brings it back. All checks on host status and room type go through a
 * LiveViewModel resolved lazily from shared store and factory providers.
 */
package com.quavovo.hsing.room.live.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.quavovo.hsing.agora.bigo.VideoImpl;
import com.quavovo.hsing.room.live.base.ViewExtKt;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.views.InterceptFrameLayout;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

public final class RendererLayout extends InterceptFrameLayout {
    private View renderView;
    private View backgroundView;
    private TextureView textureView;
    /**
     * True between a preview setup and the next stopPreview; it keeps startPreview from setting up
     * the engine twice.
     */
    private boolean textureRendering;
    /**
     * False only before the first preview; startPreview passes its negation, so the first preview
     * gets true and every later one gets false.
     */
    private boolean mirrorFlag;

    /**
     * Resolved on the first getValue call, from the store and factory the providers expose rather
     * than from this view's own owner.
     */
    private final Lazy viewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveViewModel.class),
            ViewModelStoreProvider.instance,
            ViewModelFactoryProvider.instance);

    public RendererLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LiveViewModel getMLiveViewModel() {
        return (LiveViewModel)viewModelDelegate.getValue();
    }

    /**
     * Static accessor that the lifecycle observer below uses to reach the view model.
     */
    public static final LiveViewModel getLiveViewModel(RendererLayout layout) {
        return layout.getMLiveViewModel();
    }

    public final void bindLifecycle() {
        if (getMLiveViewModel().isHost()) {
            View view = this;
            // The observer re-checks isHost on each event, so the preview follows the lifecycle
            // only while the view model still reports host.
            ViewExtKt.getLifecycleOwner(view).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_START) {
                        if (getLiveViewModel(RendererLayout.this).isHost()) {
                            RendererLayout.this.startPreview();
                        }
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        if (getLiveViewModel(RendererLayout.this).isHost()) {
                            RendererLayout.this.stopPreview();
                        }
                    }

                }
            });
        } else {
            // Placeholder for viewers; index 0 puts it under the existing children.
            this.backgroundView = new View(this.getContext());
            View background = this.backgroundView;
            background.setBackgroundResource(R.drawable.bg_live);
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View addedView = this.backgroundView;
            this.addView(addedView, 0, params);
        }

    }

    public final void removeBackground(int roomType) {
        // Only a matching room type clears the placeholder, and the field is nulled even when no
        // view was attached.
        if (roomType == getMLiveViewModel().getRoomType()) {
            if (this.backgroundView != null) {
                View background = this.backgroundView;
                this.removeView(background);
            }

            this.backgroundView = null;
        }

    }

    /**
     * The room's anchor left the channel: the placeholder background comes back under the (now
     * frozen) remote view until a new first frame removes it again. Other users are not shown
     * here.
     */
    public final void onUserOffline(long uid) {
        // Returns unless uid equals the view model's room type, no placeholder is present and the
        // user is not host; the middle check stops repeated calls from stacking backgrounds.
        if (uid != getMLiveViewModel().getRoomType() || this.backgroundView != null || getMLiveViewModel().isHost()) {
            return;
        }
        this.backgroundView = new View(this.getContext());
        this.backgroundView.setBackgroundResource(R.drawable.bg_live);
        this.addView(this.backgroundView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void setupRemoteVideo(long userId) {
        if (this.renderView == null) {
            // Created once and reused for later user ids: engine type 2 renders into a plain
            // FrameLayout, any other type into a GLSurfaceView. Added at index 0, it lies beneath
            // a placeholder added earlier, so the placeholder covers it until removed.
            this.renderView = VideoImpl.getInstanceLazy().getType() == 2 ? new FrameLayout(this.getContext()) : new GLSurfaceView(this.getContext());
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(this.renderView, 0, params);
        }
        final VideoImpl engine = VideoImpl.getInstanceLazy();
        final View view = this.renderView;
        engine.setupRemoteView(view, userId);
    }


    public final void startPreview() {
        // The TextureView is created once and kept across stop and start, so the engine gets the
        // same surface each time.
        if (this.textureView == null) {
            this.textureView = new TextureView(this.getContext());
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(this.textureView, 0, params);
        }

        if (!this.textureRendering) {
            final VideoImpl engine = VideoImpl.getInstanceLazy();
            // Mirror argument traced: on the first call mirrorFlag is false, so true is passed;
            // after a stop and restart mirrorFlag is true, so false is passed.
            engine.setupLocalPreview(this.textureView, !this.mirrorFlag, true);
            this.textureRendering = true;
            this.mirrorFlag = true;
        }

    }

    public final void stopPreview() {
        // Tells the engine to stop only while a preview runs; clearing the flag lets the next
        // startPreview set it up again.
        if (this.textureRendering) {
            VideoImpl.getInstanceLazy().stopPreview();
            this.textureRendering = false;
        }

    }



}
