/*
 * Draws a set of tracks frame by frame onto a SurfaceView, paced by a TimeAnimator and timed by an
 * external Clock. Callers set the clock, tracks, surface view and optional listener, then call
 * start. Each tick reads the clock position, handles the end of the clip and backward jumps, locks
 * the surface canvas, clears it and lets each track active at that position draw. The state field
 * goes from 0 to 1 on start, 1 to 2 on pause, 2 back to 1 on start, and to 3 on release. Seeks are
 * debounced through a main-looper handler.
 */
package com.quavovo.hsing.videoexport;

import android.animation.TimeAnimator;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.quavovo.hsing.video.render.callback.Playable;
import com.quavovo.hsing.video.edit.clock.Clock;
import com.quavovo.hsing.media.frame.FpsCounter;
import com.quavovo.hsing.video.render.track.Track2;

import kotlinx.coroutines.Job;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Description: 管理TimeAnimator，驱动各轨道绘制到SurfaceView
 */
public final class RenderEngine {
    /**
     * Canvas locked for the current frame; it stays set after posting and is overwritten on the
     * next tick.
     */
    private Canvas canvas;
    /**
     * Must be set through setClock before start; start and getClock throw
     * UninitializedPropertyAccessException while it is null.
     */
    public Clock clock;
    /**
     * Dirty rectangle for the software lock path, set to the view's full size once the surface
     * view has been laid out, and empty until then.
     */
    private final Rect drawRect = new Rect();
    /**
     * Becomes true on the first tick that gets past the state and position checks, so the
     * listener's start fires once; nothing resets it.
     */
    private boolean drawn;
    /**
     * Recreated with the current wall-clock time by each startAnimator call and ticked once per
     * completed tick.
     */
    public FpsCounter frameCounter;
    private TimeAnimator animator;
    private Playable listener;
    /**
     * Clock position seen on the previous tick; 0 counts as unset, so the next position becomes
     * the baseline.
     */
    private long lastPosition;
    /**
     * 0 before start, 1 while playing, 2 while paused, 3 after release; volatile so a write from a
     * caller's thread is seen by the animator tick.
     */
    private volatile int state;
    /**
     * Tracks are visited by index through keyAt, so drawing follows SparseArray's ascending key
     * order and higher keys paint over lower ones.
     */
    public SparseArray<Track2> tracks;
    /**
     * Selects lockHardwareCanvas over lockCanvas on API 23 and later; defaults to true.
     */
    private boolean hardwareAccelerated = true;
    private Job renderJob;
    /**
     * Set by the surface callbacks and consumed by a paused tick, which then draws one frame and
     * clears it.
     */
    private boolean surfaceReady;
    private SurfaceView surfaceView;
    /**
     * Main-looper handler that runs the animator cancel from release and the debounced seek.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When false, reaching the clock duration pauses the engine and calls the listener's stop
     * instead of carrying on from 0.
     */
    private volatile boolean looping = true;

    /**
     * Cancels and drops any previous animator first, so only one time listener drives frames at a
     * time.
     */
    private final void startAnimator() {
        TimeAnimator timeAnimator = this.animator;
        if (timeAnimator != null) {
            Intrinsics.checkNotNull(timeAnimator);
            timeAnimator.cancel();
            this.animator = null;
        }

        TimeAnimator timeAnimator2 = new TimeAnimator();
        this.frameCounter = new FpsCounter(System.currentTimeMillis());
        timeAnimator2.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public final void onTimeUpdate(TimeAnimator timeAnimator, long totalTime, long deltaTime) {
                try {
                    // A released engine ignores any tick that still arrives after release.
                    if (getState(RenderEngine.this) == 3) {
                        return;
                    }
                    // 暂停状态下，仅在Surface就绪时补绘一帧
                    if (getState(RenderEngine.this) == 2) {
                        if (!isSurfaceReady(RenderEngine.this)) {
                            return;
                        }
                        // Clearing the flag means the repaint after a surface event happens once,
                        // not on every paused tick.
                        setSurfaceReady(RenderEngine.this, false);
                    }

                    long position = RenderEngine.this.getClock().getPosition();
                    // End of clip: with duration 10000 and position 10000, the clock is rewound
                    // and drawing goes on from 0 when looping; otherwise the engine pauses, the
                    // listener's stop is called and this tick draws nothing.
                    if (position >= RenderEngine.this.getClock().getDuration()) {
                        RenderEngine.this.getClock().seekTo(0L);
                        position = 0L;
                        if (!isLooping()) {
                            pause();
                            Playable playable = getListener();
                            if (playable != null) {
                                playable.stop();
                            }
                            return;
                        }
                    }
                    // An unset 0 baseline takes the current position, so the comparison below
                    // passes on the first frame.
                    if (getLastPosition(RenderEngine.this) == 0) {
                        setLastPosition(RenderEngine.this, position);
                    }
                    // A backward jump skips one frame. After a loop from 9984 to 0, the check 0 <
                    // 9984 stores 0 and returns. The next tick at 16 replaces that 0 baseline,
                    // passes the check and draws.
                    if (position < getLastPosition(RenderEngine.this)) {
                        setLastPosition(RenderEngine.this, position);
                        return;
                    } else {
                        setLastPosition(RenderEngine.this, position);
                    }

                    if (getSurfaceView(RenderEngine.this) != null) {
                        SurfaceView surfaceView = getSurfaceView(RenderEngine.this);
                        SurfaceHolder surfaceHolder = surfaceView != null ? surfaceView.getHolder() : null;
                        Surface surface = surfaceHolder != null ? surfaceHolder.getSurface() : null;
                        // Drawing needs a valid surface; without one the tick still counts a frame
                        // and can fire the listener's start.
                        if (surface != null && surface.isValid()) {
                            try {
                                RenderEngine renderEngine = RenderEngine.this;
                                Canvas canvas = null;
                                // lockHardwareCanvas exists only from API 23, so older devices, or
                                // a non-accelerated engine, lock a software canvas limited to
                                // drawRect.
                                if (isHardwareAccelerated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    SurfaceView surfaceView2 = getSurfaceView(RenderEngine.this);
                                    if (surfaceView2 != null) {
                                        SurfaceHolder holder = surfaceView2.getHolder();
                                        if (holder != null) {
                                            Surface surface2 = holder.getSurface();
                                            if (surface2 != null) {
                                                canvas = surface2.lockHardwareCanvas();
                                            }
                                        }
                                    }
                                } else {
                                    SurfaceView surfaceView3 = getSurfaceView(RenderEngine.this);
                                    if (surfaceView3 != null) {
                                        SurfaceHolder holder2 = surfaceView3.getHolder();
                                        if (holder2 != null) {
                                            Surface surface3 = holder2.getSurface();
                                            if (surface3 != null) {
                                                canvas = surface3.lockCanvas(getDrawRect(RenderEngine.this));
                                            }
                                        }
                                    }
                                }
                                // Kept in the field so both the unlock after the try block and the
                                // Throwable handler can post it.
                                setCanvas(renderEngine, canvas);
                                if (getCanvas(RenderEngine.this) != null) {
                                    Canvas canvas2 = getCanvas(RenderEngine.this);
                                    Intrinsics.checkNotNull(canvas2);
                                    // Clearing to transparent with CLEAR mode stops the previous
                                    // frame from showing where no track paints.
                                    canvas2.drawColor(0, PorterDuff.Mode.CLEAR);
                                    long currentTimeMillis = System.currentTimeMillis();
                                    int size = getTracks().size();
                                    for (int i = 0; i < size; i++) {
                                        Track2 track2 = (Track2) getTracks().get(getTracks().keyAt(i));
                                        long startTime = track2.getParam().getStartTime();
                                        long endTime = track2.getParam().getEndTime();
                                        // Tracks are active on a half-open range: one with start
                                        // 1000 and end 3000 draws at 1000 and 2999 but not at
                                        // 3000.
                                        if (startTime <= position && endTime > position) {
                                            long currentTimeMillis2 = System.currentTimeMillis();
                                            Canvas canvas3 = getCanvas(RenderEngine.this);
                                            Intrinsics.checkNotNull(canvas3);
                                            track2.draw(canvas3, position);
                                            Log.d("renderEngine", track2 + " drawTime is " + (System.currentTimeMillis() - currentTimeMillis2));
                                        }
                                    }
                                    Log.e("renderEngine", "drawTime is " + (System.currentTimeMillis() - currentTimeMillis));
                                } else {
                                    Log.e("renderEngine", "drawTime canvas is null");
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                Log.e("renderEngine", "render error " + e2);
                            } catch (Throwable th) {
                                if (getCanvas(RenderEngine.this) != null) {
                                    SurfaceView surfaceView4 = getSurfaceView(RenderEngine.this);
                                    if (surfaceView4 != null) {
                                        SurfaceHolder holder3 = surfaceView4.getHolder();
                                        if (!(holder3 == null || (surface = holder3.getSurface()) == null || !surface.isValid())) {
                                            RenderEngine renderEngine2 = RenderEngine.this;
                                            SurfaceView surfaceView5 = getSurfaceView(renderEngine2);
                                            SurfaceHolder holder5;
                                            Surface surface4 = null;
                                            if (!(surfaceView5 == null || (holder5 = surfaceView5.getHolder()) == null || (surface4 = holder5.getSurface()) == null)) {
                                                surface4.unlockCanvasAndPost(getCanvas(renderEngine2));
                                            }
                                        }
                                    }
                                    throw th;
                                }
                                throw th;
                            }
                            // Posts the frame only if a canvas was locked and the surface is still
                            // valid.
                            if (getCanvas(RenderEngine.this) != null) {
                                SurfaceView surfaceView6 = getSurfaceView(RenderEngine.this);
                                if (surfaceView6 != null) {
                                    SurfaceHolder holder4 = surfaceView6.getHolder();
                                    if (!(holder4 == null || (surface = holder4.getSurface()) == null || !surface.isValid())) {
                                        RenderEngine renderEngine3 = RenderEngine.this;
                                        SurfaceView surfaceView7 = getSurfaceView(renderEngine3);
                                        SurfaceHolder holder6;
                                        Surface surface5 = null;
                                        if (!(surfaceView7 == null || (holder6 = surfaceView7.getHolder()) == null || (surface5 = holder6.getSurface()) == null)) {
                                            surface5.unlockCanvasAndPost(getCanvas(renderEngine3));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The listener's start fires after the first tick that gets this far, whether
                    // or not anything was drawn.
                    if (!isDrawn(RenderEngine.this)) {
                        setDrawn(RenderEngine.this, true);
                        Playable listener = getListener();
                        if (listener != null) {
                            listener.start();
                        }
                    }
                    // getFrameCounter would throw if unset, but this listener is only attached
                    // inside startAnimator, right after the counter is created.
                    getFrameCounter().tick();
                } catch (Exception e3) {
                    Log.e("renderEngine", "render error " + e3);
                    e3.printStackTrace();
                }
            }
        });
        Unit unit = Unit.INSTANCE;
        this.animator = timeAnimator2;
        Intrinsics.checkNotNull(timeAnimator2);
        timeAnimator2.start();
    }

    /**
     * These static accessors let the anonymous listener and runnables read and write private
     * fields through an engine reference.
     */
    public static final Canvas getCanvas(RenderEngine renderEngine) {
        return renderEngine.canvas;
    }

    public static final boolean isDrawn(RenderEngine renderEngine) {
        return renderEngine.drawn;
    }

    public static final int getState(RenderEngine renderEngine) {
        return renderEngine.state;
    }

    public static final long getLastPosition(RenderEngine renderEngine) {
        return renderEngine.lastPosition;
    }

    public static final Rect getDrawRect(RenderEngine renderEngine) {
        return renderEngine.drawRect;
    }

    public static final SurfaceView getSurfaceView(RenderEngine renderEngine) {
        return renderEngine.surfaceView;
    }

    public static final boolean isSurfaceReady(RenderEngine renderEngine) {
        return renderEngine.surfaceReady;
    }

    public static final void setCanvas(RenderEngine renderEngine, Canvas canvas) {
        renderEngine.canvas = canvas;
    }

    public static final void setDrawn(RenderEngine renderEngine, boolean drawn) {
        renderEngine.drawn = drawn;
    }

    public static final void setLastPosition(RenderEngine renderEngine, long lastPosition) {
        renderEngine.lastPosition = lastPosition;
    }

    public static final void setSurfaceReady(RenderEngine renderEngine, boolean surfaceReady) {
        renderEngine.surfaceReady = surfaceReady;
    }

    /**
     * Starts from state 0 or resumes from state 2; in state 1 or 3 it does nothing, so a released
     * engine cannot restart. State becomes 1 before the clock and tracks are checked, so setClock
     * and setTracks must be called first.
     */
    public final void start() {
        if (this.state == 0) {
            this.state = 1;
            Clock clock = this.clock;
            if (clock != null) {
                clock.play();
                startAnimator();

                SparseArray<Track2> sparseArray = this.tracks;
                if (sparseArray != null) {
                    int size = sparseArray.size();
                    for (int i = 0; i < size; i++) {
                        SparseArray<Track2> sparseArray2 = this.tracks;
                        if (sparseArray2 != null) {
                            // Each track gets start on the first start and on every resume,
                            // matching the release call that pause makes on each track.
                            sparseArray2.get(sparseArray2.keyAt(i)).start();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("tracks");
                            throw null;
                        }
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("tracks");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("clock");
            throw null;
        } else if (this.state != 2) {
        } else {
            this.state = 1;
            Clock clock2 = this.clock;
            if (clock2 != null) {
                clock2.play();
                // Pause leaves the animator running, so a resume normally reuses it and creates a
                // new one only if none exists.
                TimeAnimator timeAnimator2 = this.animator;
                if (timeAnimator2 == null) {
                    startAnimator();
                }

                SparseArray<Track2> sparseArray3 = this.tracks;
                if (sparseArray3 != null) {
                    int size = sparseArray3.size();
                    for (int i = 0; i < size; i++) {
                        SparseArray<Track2> sparseArray4 = this.tracks;
                        if (sparseArray4 != null) {
                            sparseArray4.get(sparseArray4.keyAt(i)).start();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("tracks");
                            throw null;
                        }
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("tracks");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("clock");
            throw null;
        }
    }

    /**
     * Acts only while playing: it pauses the clock and calls release, not a pause method, on each
     * track. The animator keeps running, so paused ticks can still repaint once per surface event.
     */
    public final void pause() {
        if (this.state == 1) {
            this.state = 2;
            Clock clock = this.clock;
            if (clock != null) {
                clock.pause();
                SparseArray<Track2> sparseArray = this.tracks;
                if (sparseArray != null) {
                    int size = sparseArray.size();
                    for (int i = 0; i < size; i++) {
                        SparseArray<Track2> sparseArray2 = this.tracks;
                        if (sparseArray2 != null) {
                            sparseArray2.get(sparseArray2.keyAt(i)).release();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("tracks");
                            throw null;
                        }
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("tracks");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("clock");
            throw null;
        }
    }

    /**
     * Clears the time listener at once so no further ticks draw, then cancels the animator on the
     * main thread. State 3 turns later start and pause calls into no-ops.
     */
    public final void release() {
        Job job = this.renderJob;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }

        TimeAnimator timeAnimator = this.animator;
        if (timeAnimator != null) {
            timeAnimator.setTimeListener(null);
        }
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Reads the field when the runnable runs, so it cancels whichever animator is
                // current at that moment.
                TimeAnimator animator = getAnimator();
                if (animator != null) {
                    animator.cancel();
                }
            }
        });
        this.state = 3;
    }

    public final Clock getClock() {
        Clock clock = this.clock;
        if (clock != null) {
            return clock;
        }
        Intrinsics.throwUninitializedPropertyAccessException("clock");
        throw null;
    }

    public final boolean isHardwareAccelerated() {
        return hardwareAccelerated;
    }

    public final FpsCounter getFrameCounter() {
        FpsCounter fpsCounter = this.frameCounter;
        if (fpsCounter != null) {
            return fpsCounter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("frameCounter");
        throw null;
    }

    public final Playable getListener() {
        return this.listener;
    }

    public final boolean isLooping() {
        return looping;
    }

    public final TimeAnimator getAnimator() {
        return this.animator;
    }

    public final SparseArray<Track2> getTracks() {
        SparseArray<Track2> sparseArray = this.tracks;
        if (sparseArray != null) {
            return sparseArray;
        }
        Intrinsics.throwUninitializedPropertyAccessException("tracks");
        throw null;
    }

    /**
     * Debounced seek: each pending runnable on the handler is dropped, and this seek runs 100 ms
     * later on the main thread. For example, seek(1000) followed 50 ms later by seek(2000) applies
     * only 2000.
     */
    public final void seek(final long position) {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                RenderEngine.this.getClock().seekTo(position);
                int size = RenderEngine.this.getTracks().size();
                for (int i = 0; i < size; i++) {
                    ((Track2) RenderEngine.this.getTracks().get(RenderEngine.this.getTracks().keyAt(i))).seekTo(position);
                }
                // Setting the baseline to the target keeps a backward seek from counting as a
                // jump. After seeking from 5000 to 1000, the next tick compares against 1000 and
                // draws instead of skipping.
                setLastPosition(RenderEngine.this, position);
            }
        }, 100);
    }

    public final void setClock(Clock clock) {
        Intrinsics.checkNotNullParameter(clock, "<set-?>");
        this.clock = clock;
    }

    public final void setListener(Playable playable) {
        this.listener = playable;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Until a surface view is set, ticks skip drawing but still count frames and can fire the
     * listener's start.
     */
    public final void setSurfaceView(final SurfaceView surfaceView) {
        Intrinsics.checkNotNullParameter(surfaceView, "surfaceView");
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
                Log.e("renderEngine", "surfaceChanged " + format + ' ' + width + "  " + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
                Log.e("renderEngine", "surfaceCreated ");
                // Lets a paused engine repaint once on its next tick now that a surface exists.
                setSurfaceReady(RenderEngine.this, true);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
                Log.e("renderEngine", "surfaceDestroyed");
                // Destroying also sets the ready flag, and the holder's surface is released; a
                // failure to release is only printed.
                setSurfaceReady(RenderEngine.this, true);
                try {
                    Surface surface = surfaceHolder.getSurface();
                    if (surface != null) {
                        surface.release();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        // Posted so the width and height are read after the view has been laid out.
        surfaceView.post(new Runnable() {
            @Override
            public final void run() {
                getDrawRect(RenderEngine.this).set(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
            }
        });
    }

    /**
     * Replaces the whole collection; each tick reads it again through getTracks.
     */
    public final void setTracks(SparseArray<Track2> sparseArray) {
        Intrinsics.checkNotNullParameter(sparseArray, "<set-?>");
        this.tracks = sparseArray;
    }

    public final void setTextureView(TextureView textureView) {
        Intrinsics.checkNotNullParameter(textureView, "textureView");
    }
}
