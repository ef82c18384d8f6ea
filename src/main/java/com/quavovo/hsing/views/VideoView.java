/*
 * Shows a media service's video on a TextureView, with a cover image until frames arrive and,
 * behind it, either an animated chorus background or a blurred, darkened copy of the current
 * frame. initViews, run from onFinishInflate, binds the child views and listeners the other
 * methods rely on. Each new video frame reaches onSurfaceTextureUpdated, which sets needBlur and
 * starts a worker thread; the worker copies the frame into blurBitmap, blurs it and draws it into
 * the background texture. blurBitmap is shared by the worker and updateTransform and is read or
 * replaced only inside synchronized (this).
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.media.frame.BitmapEffects;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

public class VideoView extends ConstraintLayout implements TextureView.SurfaceTextureListener {
    private Bitmap blurBitmap;
    private SVGAImageView chorusBg;
    // Draws a blurred copy of the current video frame onto the background texture.
    private final Runnable blurTask = new Runnable() {
        @Override
        public void run() {
            // The loop polls every 60 ms and ends once running is false, as set by stopBlur.
            while (VideoView.this.running) {
                try {
                    Log.d(getClass().getName(), "blurring");
                    if (VideoView.this.needBlur) {
                        // Clearing the flag before the work means a frame arriving during a blur
                        // sets it again and is handled on the next pass, while several frames in
                        // between collapse into one.
                        VideoView.this.needBlur = false;
                        // srcRect holds the background texture's size from its listener; a zero
                        // width means that surface is not ready yet.
                        if (VideoView.this.videoTexture.isAvailable() && VideoView.this.srcRect.width() > 0) {
                            Bitmap blur = null;
                            // The copy is made under the lock because updateTransform may recycle
                            // and replace blurBitmap at the same time.
                            synchronized (VideoView.this) {
                                if (VideoView.this.blurBitmap != null) {
                                    VideoView.this.videoTexture.getBitmap(VideoView.this.blurBitmap);
                                    blur = BitmapEffects.blur(VideoView.this.blurBitmap);
                                }
                            }
                            if (blur != null) {
                                Canvas lockCanvas = VideoView.this.blurTexture.lockCanvas();
                                if (lockCanvas != null) {
                                    try {
                                        // The scale makes dstRect the largest centred region of
                                        // the blurred bitmap with the background's aspect ratio;
                                        // e.g. a 1280x720 blur for a 1080x1920 background gives
                                        // 1.78 >= 0.5625, scale 720 / 1920 = 0.375, so dstRect is
                                        // (437, 0, 842, 720), which is then stretched over the
                                        // whole surface.
                                        float scale = ((float) VideoView.this.srcRect.height()) / ((float) VideoView.this.srcRect.width()) >= ((float) blur.getHeight()) / ((float) blur.getWidth()) ? ((float) blur.getHeight()) / ((float) VideoView.this.srcRect.height()) : ((float) blur.getWidth()) / ((float) VideoView.this.srcRect.width());
                                        VideoView.this.dstRect.set((int) ((((float) blur.getWidth()) - (((float) VideoView.this.srcRect.width()) * scale)) / 2.0f), (int) ((((float) blur.getHeight()) - (((float) VideoView.this.srcRect.height()) * scale)) / 2.0f), (int) ((((float) blur.getWidth()) + (((float) VideoView.this.srcRect.width()) * scale)) / 2.0f), (int) ((((float) blur.getHeight()) + (((float) VideoView.this.srcRect.height()) * scale)) / 2.0f));
                                        lockCanvas.drawBitmap(blur, VideoView.this.dstRect, VideoView.this.srcRect, VideoView.this.paint);
                                        // The black_20 colour is drawn over the frame to darken
                                        // it.
                                        lockCanvas.drawColor(VideoView.this.getResources().getColor(R.color.black_20));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } catch (Throwable t) {
                                        VideoView.this.blurTexture.unlockCanvasAndPost(lockCanvas);
                                        throw t;
                                    }
                                    VideoView.this.blurTexture.unlockCanvasAndPost(lockCanvas);
                                }
                                // The blurred result is recycled after each pass, while blurBitmap
                                // itself is kept for the next copy.
                                blur.recycle();
                            }
                        }
                    }
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    };
    /**
     * A Thread can be started only once, so onSurfaceTextureUpdated swaps in a new one after this
     * one has terminated.
     */
    private Thread blurThread = new Thread(this.blurTask);
    private TextureView blurTexture;
    private ImageView coverImage;
    private final Rect dstRect = new Rect();
    private MediaService mediaService;
    private final Paint paint = new Paint();
    /**
     * Volatile because both flags are written on the main thread and read by the worker, which
     * also clears needBlur.
     */
    private volatile boolean needBlur = false;
    private volatile boolean running = false;
    private final Rect srcRect = new Rect();
    private SurfaceTexture surfaceTexture;
    private TextureView videoTexture;

    public void pause() {
    }

    public void seekTo(int position, long time) {
    }

    public VideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void initViews() {
        // Binding happens here rather than in the constructor because the children exist only
        // after inflation finishes.
        this.mediaService = HSingApplication.getInstance().getMediaService();
        this.videoTexture = (TextureView) findViewById(R.id.video_texture_view);
        this.chorusBg = (SVGAImageView) findViewById(R.id.ivChorusBg);
        this.blurTexture = (TextureView) findViewById(R.id.video_bg_texture);
        this.videoTexture.setSurfaceTextureListener(this);
        this.videoTexture.setKeepScreenOn(true);
        this.coverImage = (ImageView) findViewById(R.id.video_cover_iv);
        this.blurTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                // Both size callbacks record the background surface's full size, which each blur
                // pass uses as its destination.
                VideoView.this.srcRect.set(0, 0, width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                // The cover is hidden once the first blurred frame has been posted to the
                // background.
                VideoView.this.coverImage.setVisibility(View.GONE);
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                VideoView.this.srcRect.set(0, 0, width, height);
            }
        });
    }

    public void stopBlur() {
        this.running = false;
        try {
            // Joining waits for the current pass to end before RenderScript is released, so the
            // release never runs during a blur; an interrupted join skips the release.
            this.blurThread.join();
            BitmapEffects.releaseRenderScript();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void showCover() {
        // Clearing the old bitmap first keeps the previous cover from showing while the new one
        // loads.
        this.coverImage.setImageBitmap(null);
        this.coverImage.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView coverImage = this.coverImage;
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.url(this.mediaService.getCurrentItem().mMVCover);
        builder.placeholder(R.drawable.song_friends_head_bg2);
        imageLoader.display(coverImage, builder.build());
    }

    public void attachSurface() {
        // Nothing is handed over before the video surface is available or after it has been
        // destroyed.
        SurfaceTexture texture = this.surfaceTexture;
        if (texture != null) {
            this.mediaService.setSurfaceTexture(texture);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The texture is kept for attachSurface even when there is no service yet.
        this.surfaceTexture = texture;
        if (this.mediaService != null) {
            updateTransform();
            this.mediaService.setSurfaceTexture(texture);
        }
    }

    // Scales the video to fill the view width, centred.
    public void updateTransform() {
        if (this.mediaService.getCurrentItem() != null) {
            int[] dimension = new int[2];
            this.mediaService.getCurrentItem().getMvDimension(dimension);
            int videoWidth = dimension[0];
            int videoHeight = dimension[1];
            if (this.videoTexture.isAvailable() && videoWidth != 0 && videoHeight != 0) {
                // The bitmap is recreated at the video's size under the lock so the worker never
                // copies into a recycled bitmap.
                synchronized (this) {
                    Bitmap bitmap = this.blurBitmap;
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    this.blurBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
                }
                int width = this.videoTexture.getWidth();
                int height = this.videoTexture.getHeight();
                float scale = ((float) width) / ((float) videoWidth);
                Matrix matrix = new Matrix();
                // TextureView stretches content to its own size; this scale undoes that, the
                // translate centres the native-size video, and the last scale fills the width
                // about the centre; e.g. a 640x360 video in a 1080x1920 view ends up 1080x607.5,
                // centred vertically, scale 1.6875.
                matrix.postScale(((float) videoWidth) / ((float) width), ((float) videoHeight) / ((float) height));
                matrix.postTranslate((width - videoWidth) / 2.0f, (height - videoHeight) / 2.0f);
                matrix.postScale(scale, scale, ((float) width) / 2.0f, ((float) height) / 2.0f);
                this.videoTexture.setTransform(matrix);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Clearing it stops attachSurface from passing on a destroyed texture; the returned
        // boolean tells the TextureView whether the texture is released after this call, decided
        // here by the service.
        this.surfaceTexture = null;
        MediaService mediaService = this.mediaService;
        if (mediaService != null) {
            return mediaService.releaseSurfaceTexture(texture);
        }
        this.running = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (this.mediaService != null && this.videoTexture.isAvailable()) {
            // A missing current item or a non-zero mMode takes the chorus path, and the animation
            // is started only when it is not already running.
            if (this.mediaService.getCurrentItem() == null || this.mediaService.getCurrentItem().mMode != 0) {
                if (!this.chorusBg.isAnimating()) {
                    loadChorusBackground();
                }
                this.coverImage.setVisibility(View.GONE);
            } else if (this.blurBitmap == null || ((float) this.blurBitmap.getHeight()) / ((float) this.blurBitmap.getWidth()) >= 1.7777778f) {
                this.coverImage.setVisibility(View.GONE);
            } else {
                // In this case the cover stays visible until the background listener hides it
                // after the first blurred frame.
                this.needBlur = true;
                if (!this.running) {
                    if (this.blurThread.getState() == Thread.State.TERMINATED) {
                        this.blurThread = new Thread(this.blurTask);
                    }
                    this.running = true;
                    this.blurThread.start();
                }
            }
        }
    }

    private void loadChorusBackground() {
        this.chorusBg.setLoops(-1);
        SVGAParser.Companion.shareParser().decodeFromAssets("chorus_big_bg.svga", new SVGAParser.ParseCompletion() {
            // An empty error handler means a failed decode is tried again on the next frame, since
            // the animation is still not running.
            @Override
            public void onError() {
            }

            @Override
            public void onComplete(SVGAVideoEntity entity) {
                VideoView.this.chorusBg.setVideoItem(entity);
                VideoView.this.chorusBg.startAnimation();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
