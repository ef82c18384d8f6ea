/*
 * Queues gift animations and plays them one at a time on two background threads started by the
 * constructor. GiftResInfo items and non-bundle AnimationTasks go to giftQueue, which run() polls
 * every 500 ms. A GiftResInfo is handed to the renderer and holds the queue until onDone reopens
 * canPlay. An "svga" task is decoded into the bound SVGAImageView and holds the queue until the
 * view's onFinished or a decode error reopens svgaReady. Bundle tasks whose version matches the
 * app's go to bundleQueue and are played in turn through FaceUnityManager by the second thread.
 * stopAll sets stopped, which ends both loops.
 */
package com.quavovo.hsing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.DoneCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveFUToolsViewModel;

import gift.anim.GiftAnimationRenderer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class GiftAnimationPlayer implements DoneCallback, Runnable {
    /**
     * Called from onDone after each gift the renderer finishes.
     */
    private FinishListener finishListener;
    /**
     * When set, any queued item it rejects is dropped without playing.
     */
    private AnimationFilter filter;
    /**
     * Holds GiftResInfo and non-bundle AnimationTask items; a synchronized list because enqueue
     * runs on callers' threads while run() removes items on its own thread.
     */
    private List<Object> giftQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bundle tasks only, consumed by the second thread started in the constructor.
     */
    private List<Object> bundleQueue = Collections.synchronizedList(new ArrayList<>());
    private GiftAnimationRenderer animator;
    private SVGAParser svgaParser;
    private SVGAImageView svgaView;
    /**
     * Ends both worker loops; nothing here clears it again, so a stopped player cannot resume.
     */
    private volatile boolean stopped = false;
    /**
     * False while the renderer is playing a gift; set again only by onDone.
     */
    private volatile boolean canPlay = true;
    /**
     * False from the start of an SVGA decode until the view's onFinished or a decode failure.
     */
    private volatile boolean svgaReady = true;
    /**
     * True only while a bundle effect plays, plus its one-second tail.
     */
    private volatile boolean playing = false;

    /**
     * type picks the route: "bundle" goes to the bundle queue, "svga" plays in the SVGA view, and
     * any other type is queued but run() plays nothing for it.
     */
    public static class AnimationTask {
        public String type;
        public int bundleVersion;
        public int priority;
        public int sequence;
        public String path;
        public boolean fromAssets;
        public HashMap<String, String> dynamicParams;
        public Message callbackMessage;
        public int giftId;
        public int cacheKey;

        /**
         * Creates the map lazily, so a task with no params keeps dynamicParams null and
         * SvgaCompletion builds a plain drawable.
         */
        public void putParam(String key, String value) {
            if (dynamicParams == null) {
                dynamicParams = new HashMap<>();
            }
            dynamicParams.put(key, value);
        }
    }

    /**
     * Each method returns true to keep the item and false to drop it.
     */
    public interface AnimationFilter {
        boolean filterGift(GiftResInfo giftResInfo);

        boolean filterTask(AnimationTask task);
    }

    /**
     * Turns a decoded SVGA into a drawable on the view captured when decoding began, filling any
     * dynamic slots from the task's params.
     */
    private class SvgaCompletion implements SVGAParser.ParseCompletion {
        private final SVGAImageView view;
        private final AnimationTask task;

        SvgaCompletion(AnimationTask task, SVGAImageView view) {
            this.task = task;
            this.view = view;
        }

        @Override
        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
            SVGADrawable drawable;
            if (task.dynamicParams != null) {
                SVGADynamicEntity entity = new SVGADynamicEntity();
                Set<String> keys = task.dynamicParams.keySet();
                for (String key : keys) {
                    String value = task.dynamicParams.get(key);
                    // The "text" key becomes white 43 px centered text wrapped at 550 px in the
                    // "text" slot; every other key names an image slot.
                    if (key.equals("text")) {
                        if (value != null) {
                            TextPaint textPaint = new TextPaint();
                            textPaint.setColor(Color.WHITE);
                            textPaint.setTextSize(43);
                            textPaint.setTypeface(Typeface.createFromAsset(
                                    HSingApplication.getInstance().getAssets(),
                                    "fonts/sfu_clearface_black.ttf"));
                            StaticLayout staticLayout = new StaticLayout(value, textPaint, 550, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
                            entity.setDynamicText(staticLayout, "text");
                        }
                    } else {
                        Bitmap remote = null;
                        try {
                            // Tries to load the value synchronously as an image; if that throws or
                            // yields null, a non-empty value is passed as-is for the SVGA library
                            // to load, and an empty one is skipped.
                            remote = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(value, HSingApplication.defaultDisplayOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (remote != null) {
                            entity.setDynamicImage(remote, key);
                        } else if (!TextUtils.isEmpty(value)) {
                            entity.setDynamicImage(value, key);
                        }
                    }
                }
                drawable = new SVGADrawable(svgaVideoEntity, entity);
            } else {
                drawable = new SVGADrawable(svgaVideoEntity);
            }
            // svgaReady stays false here; the onFinished callback installed in bindView reopens
            // it.
            view.setImageDrawable(drawable);
            view.startAnimation();
        }

        @Override
        public void onError() {
            // On a decode failure, reopens the gate so run() can move on to the next gift.
            svgaReady = true;
        }
    }

    public interface FinishListener {
        void onFinish();
    }

    public GiftAnimationPlayer() {
        // Runs run() as the gift worker thread.
        new Thread(this).start();
        // Plays "bundle" effects one after another, waiting up to 10 s for each to finish
        new Thread(() -> {
            try {
                while (!stopped) {
                    if (bundleQueue.size() > 0) {
                        AnimationTask task = (AnimationTask) bundleQueue.remove(0);
                        playing = true;
                        com.faceunity.c.a effect = FaceUnityManager.getInstance().createEffect(task);
                        long startTime = System.currentTimeMillis();
                        while (!stopped) {
                            Thread.sleep(100);
                            // Polls every 100 ms; a value of 1 means the effect has finished.
                            if (FaceUnityManager.getInstance().applyEffectItem("allFinish", effect) == 1) {
                                break;
                            }
                            long nowTime = System.currentTimeMillis();
                            long passed = nowTime - startTime;
                            if (passed >= 10000) {
                                break;
                            }
                        }
                        // A one-second pause after the effect ends, before playing is cleared and
                        // the tools are disabled through the view model.
                        Thread.sleep(1000);
                        playing = false;
                        new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveFUToolsViewModel.class).setToolsEnabled(false);
                    }
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onDone() {
        canPlay = true;
        if (animator != null) {
            animator.setGift(null);
            animator.requestReload();
        }
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * A bundle task whose bundleVersion differs from the app's current one is dropped silently;
     * every other object, task or not, goes to the tail of giftQueue.
     */
    public void enqueue(Object object) {
        if (object instanceof AnimationTask) {
            AnimationTask task = (AnimationTask) object;
            if ("bundle".equals(task.type)) {
                if (task.bundleVersion == HSingApplication.getInstance().getBundleVersion()) {
                    bundleQueue.add(object);
                }
            } else {
                giftQueue.add(object);
            }
        } else {
            giftQueue.add(object);
        }
    }

    /**
     * Routes items like enqueue, but isFirstPeople puts the item at the head of its queue so it
     * plays next.
     */
    public void enqueueWithPriority(Object object, boolean isFirstPeople) {
        if (object instanceof AnimationTask) {
            AnimationTask task = (AnimationTask) object;
            if ("bundle".equals(task.type)) {
                if (task.bundleVersion == HSingApplication.getInstance().getBundleVersion()) {
                    if (isFirstPeople) {
                        bundleQueue.add(0, object);
                    } else {
                        bundleQueue.add(object);
                    }
                }
            } else {
                if (isFirstPeople) {
                    giftQueue.add(0, object);
                } else {
                    giftQueue.add(object);
                }
            }
        } else {
            if (isFirstPeople) {
                giftQueue.add(0, object);
            } else {
                giftQueue.add(object);
            }
        }
    }

    /**
     * A renderer must be set here or through setAnimator before any GiftResInfo is dequeued,
     * because run() calls setGift on it without a null check.
     */
    public void initAnimator() {
        animator = new GiftAnimationRenderer();
        animator.setCallback(this);
    }

    public void setAnimator(GiftAnimationRenderer renderer) {
        this.animator = renderer;
        this.animator.setCallback(this);
    }

    /**
     * Creates the parser and installs the finish callback; run() plays svga tasks only once a view
     * is bound.
     */
    public void bindView(SVGAImageView svga) {
        svgaParser = new SVGAParser(HSingApplication.getInstance());
        svgaView = svga;
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onFinished() {
                if (svgaView == null) {
                    svgaReady = true;
                    return;
                }
                // The tag is the task stored by run(); its callbackMessage is posted in an event
                // keyed by giftId.
                AnimationTask task = (AnimationTask) svgaView.getTag();
                if (task != null && task.callbackMessage != null) {
                    EventBus.EventMessage message = new EventBus.EventMessage(task.giftId);
                    message.extra = task.callbackMessage;
                    EventBus.getInstance().post(message);
                }
                svgaReady = true;
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRepeat() {
            }
        });
    }

    /**
     * Drops pending gifts only; the bundle queue and whatever is playing are left alone.
     */
    public void clearGifts() {
        giftQueue.clear();
    }

    public int getGiftCount() {
        return giftQueue.size();
    }

    public GiftAnimationRenderer getAnimator() {
        return animator;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Both threads exit after their current sleep. bundleQueue is not cleared. Nulling svgaView
     * means later svga tasks are dropped, and a late onFinished just reopens the gate.
     */
    public void stopAll() {
        playing = false;
        stopped = true;
        giftQueue.clear();
        if (animator != null) {
            animator.setGift(null);
            animator.requestReload();
        }
        if (svgaView != null) {
            svgaView.stopAnimation(true);
            svgaView = null;
        }
    }

    /**
     * Releases the renderer callback and listener but leaves the threads running; stopAll is what
     * stops them.
     */
    public void destroy() {
        if (animator != null) {
            animator.releaseCallback();
            animator = null;
        }
        if (finishListener != null) {
            finishListener = null;
        }
    }

    public void setFilter(AnimationFilter filter) {
        this.filter = filter;
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    @Override
    public void run() {
        Object object;
        try {
            while (!stopped) {
                // Both gates must be open, so renderer gifts and SVGAs never overlap and play
                // strictly one at a time.
                if (giftQueue.size() > 0 && canPlay && svgaReady) {
                    synchronized (giftQueue) {
                        // Checked again under the lock because the queue may have been cleared
                        // since the size check; a null then matches neither branch.
                        object = giftQueue.isEmpty() ? null : giftQueue.remove(0);
                    }
                    if (object instanceof GiftResInfo) {
                        GiftResInfo info = (GiftResInfo) object;
                        if (filter != null && !filter.filterGift(info)) {
                            // continue skips the sleep, so the next item is tried at once.
                            continue;
                        }
                        // The gate closes only when the renderer accepts the gift; a rejected gift
                        // leaves it open for the next item.
                        boolean success = animator.setGift(info);
                        if (success) {
                            canPlay = false;
                        }
                    } else if (object instanceof AnimationTask) {
                        AnimationTask task = (AnimationTask) object;
                        if (filter != null && !filter.filterTask(task)) {
                            continue;
                        }
                        if ("svga".equals(task.type)) {
                            // With no bound view, the svga task has already been removed from the
                            // queue and is dropped.
                            if (svgaView != null) {
                                // Closed before decoding starts so the next pass cannot start a
                                // second SVGA.
                                svgaReady = false;
                                svgaView.setTag(task);
                                if (task.fromAssets) {
                                    svgaParser.decodeFromAssets(task.path, new SvgaCompletion(task, svgaView));
                                } else {
                                    try {
                                        // The task's cacheKey, as a string, is the parser's cache
                                        // key for this file.
                                        svgaParser.decodeFromInputStream(new FileInputStream(task.path),
                                                task.cacheKey + "",
                                                new SvgaCompletion(task, svgaView), true);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        // A missing file reopens the gate, so the queue keeps
                                        // moving.
                                        svgaReady = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Half-second poll interval between queue checks.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
