/*
 * Plays a looping slideshow on a TextureView, with a different transition for each image change.
 * startPlayback starts a worker thread that calls playFrame about every 50 ms. Each call draws one
 * of ten steps of the current transition into the 480x480 frameBuffer through bufferCanvas, and
 * postFrame then scales the cropRect part of that buffer onto the surface. After the tenth step,
 * loadCurrentImage moves the current image to prevBitmap and decodes the next one from the image
 * loader's disk cache. onSurfaceTextureAvailable has to run before drawing, since it creates the
 * surface, the step tables, both work bitmaps and their canvases.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.Logger;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PanelSurfaceView extends TextureView implements TextureView.SurfaceTextureListener {

    private Surface surface;
    private Paint paint;
    private Paint clearPaint;
    private Canvas lockedCanvas;
    private Canvas bufferCanvas;
    private Canvas frameCanvas;

    /**
     * running keeps the worker loop alive and stopPlayback clears it; paused is cleared when the
     * surface becomes available and set when it is destroyed, and while it is set the worker only
     * sleeps.
     */
    private boolean running = false;
    private boolean paused = true;

    /**
     * step is the frame within the current transition: playFrame draws steps 1 to 10, then resets
     * it to 1.
     */
    private int step = 0x1;
    /**
     * effectIndex picks the transition as effectIndex % 14; it goes up by one per image change and
     * startPlayback resets it to 0.
     */
    private int effectIndex = 0;
    private int stepSize = 0;
    private int imageIndex = 0;

    private Rect surfaceRect = new Rect();
    private RectF surfaceRectF = new RectF();
    /**
     * Set once in the layout listener; until then postFrame passes null as the source rect, which
     * draws the whole frameBuffer.
     */
    private Rect cropRect = null;
    private ImageLoader imageLoader = null;
    private ArrayList<String> imageList = null;
    private int imageCount = 0;
    /**
     * currBitmap is the incoming image and prevBitmap the outgoing one; loadCurrentImage scales
     * both to 480x480.
     */
    private Bitmap currBitmap;
    private Bitmap prevBitmap;
    private Bitmap bgBitmap = null;
    /**
     * The four snapshots are copies of frameBuffer taken at step 10 of one effect and drawn as the
     * background of a later one: effect 8 saves effectBitmapA for 9, 9 saves effectBitmapB for 10,
     * 10 saves snapshotD for 11, and 11 saves snapshotC for 12 and 13.
     */
    private Bitmap effectBitmapA = null;
    private Bitmap effectBitmapB = null;
    private Bitmap snapshotC = null;
    private Bitmap snapshotD = null;
    /**
     * frameBuffer (480x480) is what bufferCanvas draws into and postFrame shows; scratchBitmap
     * (560x640) holds the photo frame with the current image drawn at (42, 42) through
     * frameCanvas.
     */
    private Bitmap frameBuffer = null;
    private Bitmap scratchBitmap= null;

    private Thread worker = null;

    /**
     * posX and posY store where drawSpinIn leaves the framed picture at step 10, and
     * drawZoomRotate starts moving it from there.
     */
    private int posX = 0;
    private int posY = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    private int[] stepOffsets;
    private float[] scaleStart;
    private float[] scaleEnd;
    private boolean singleImage = false;

    public PanelSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Eleven entries so that steps 1 to 10 and the mirrored index 10 - step (0 to 9) are all
        // in range.
        stepOffsets = new int[11];
        scaleStart  = new float[11];
        scaleEnd    = new float[11];

        // Both sizes come from the screen width, so surfaceRect is square.
        viewWidth  = ScreenUtil.getScreenWidth();
        viewHeight = ScreenUtil.getScreenWidth();

        // Registering itself as listener is what triggers onSurfaceTextureAvailable, which builds
        // the surface and buffers.
        setSurfaceTextureListener(this);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        clearPaint = new Paint();
        // CLEAR mode makes drawPaint erase a canvas to transparent; used to reset the work bitmaps
        // when the surface is created again.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        imageLoader = ImageLoader.getInstance();
    }
    /**
     * Called on OutOfMemoryError. Once the view is not VISIBLE, postFrame and loadCurrentImage do
     * nothing.
     */
    private void hideSurface() {
        setVisibility(GONE);
        stopPlayback();
    }
    private void recycleBitmap(Bitmap idleBitmapPara) {
        // On Android O and later bitmaps are left to the garbage collector; on older releases they
        // are recycled right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        if (null != idleBitmapPara) {
            idleBitmapPara.recycle();
        }
    }

    /**
     * Each field is set to null after it is recycled, so later null checks (drawOverlay, the lazy
     * bgBitmap load) see it as gone.
     */
    private void recycleBitmaps() {
        Logger.logWarn("PanelSurfaceView", "recycleBitmaps");
        recycleBitmap(frameBuffer);
        frameBuffer = null;

        recycleBitmap(scratchBitmap);
        scratchBitmap = null;

        recycleBitmap(prevBitmap);
        prevBitmap = null;

        recycleBitmap(currBitmap);
        currBitmap = null;

        recycleBitmap(bgBitmap);
        bgBitmap = null;

        recycleBitmap(effectBitmapA);
        effectBitmapA = null;

        recycleBitmap(effectBitmapB);
        effectBitmapB = null;

        recycleBitmap(snapshotC);
        snapshotC = null;

        recycleBitmap(snapshotD);
        snapshotD = null;
    }

    /**
     * Moves the images vertically. The current image's top startX rows are drawn in the bottom
     * rows from startY down, and the old image's rows from startX down are pushed into rows 0 to
     * startY. For example, at step 3 startX is 144 and startY is 336: current rows 0-144 go to
     * 336-480, and previous rows 144-480 go to 0-336.
     */
    private void drawSplitHorizontal() {
        Bitmap mCurrBitmap = currBitmap;
        int mCurrWidth = mCurrBitmap.getWidth();
        int startX = stepOffsets[step];
        int startY = stepOffsets[10 - step];
        Rect sRectSrcA = createRect(0, 0, startX, mCurrWidth);
        Rect sRectDstA = createRect(startY, 0, mCurrBitmap.getHeight(), mCurrWidth);
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrcA, sRectDstA, null);

        Bitmap mPreBitmap = prevBitmap;
        Rect sRectSrcB = createRect(startX, 0, mCurrBitmap.getHeight(), mCurrBitmap.getWidth());
        Rect sRectDstB = createRect(0, 0, startY, mPreBitmap.getWidth());
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mPreBitmap, sRectSrcB, sRectDstB, null);
        postFrame(false);
    }

    /**
     * The snapshot saved by drawSpinOut is the background. The current image is framed in
     * scratchBitmap, which is then drawn at 0.3 scale, rotated -40 degrees, and moved up and to
     * the right. For a 480 image the velocity is 120 / 10 = 12, so step 1 puts it at X=-80, Y=440
     * and step 10 at X=28, Y=332, which is stored for drawZoomRotate.
     */
    private void drawSpinIn() {
        drawOverlay(snapshotC);
        Bitmap mCurrBitmap = currBitmap;
        frameCanvas.drawBitmap(mCurrBitmap, 42f, 42f, null);
        float mStep = step;
        int mVelocityX = ((mCurrBitmap.getWidth() >> 2) / 10) ;
        int mVelocityY = ((mCurrBitmap.getHeight() >> 2) / 10);
        int X = -(mCurrBitmap.getWidth() >> 2) + (int)(mVelocityX * mStep) + 28;
        int Y = 480 - (int)(mVelocityY * mStep) - 28;
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.save();
        bufferCanvas.translate(X, Y);
        bufferCanvas.scale(0.3f, 0.3f);
        bufferCanvas.rotate(-40);
        bufferCanvas.drawBitmap(scratchBitmap, 0, 0, paint);
        bufferCanvas.restore();
        if (10 == step) {
            posX = X;
            posY = Y;
        }
        postFrame(true);
    }

    /**
     * By Java precedence the shift in Y applies to the whole sum. For a 480 image that is ((480 -
     * 12*step) + 480) >> 2, so Y goes from 237 at step 1 to 210 at step 10, while X goes from 440
     * to 332.
     */
    private void drawSpinOut() {
        drawOverlay(snapshotD);
        Bitmap mCurrBitmap = currBitmap;
        frameCanvas.drawBitmap(mCurrBitmap, 42f, 42f, null);
        float mStep = step;
        int mVelocityX = ((mCurrBitmap.getWidth() >> 2) / 10) ;
        int mVelocityY = ((mCurrBitmap.getHeight() >> 2) / 10);
        int X = 480 - (int)(mVelocityX * mStep) - 28;
        int Y = (480 - (int)(mVelocityY * mStep)) + mCurrBitmap.getWidth() >> 2;
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.save();
        bufferCanvas.translate(X, Y);
        bufferCanvas.scale(0.3f, 0.3f);
        bufferCanvas.rotate(40);
        bufferCanvas.drawBitmap(scratchBitmap, 0, 0, paint);
        bufferCanvas.restore();
        // The finished frame is kept as snapshotC, which becomes the background of drawSpinIn and
        // drawZoomRotate.
        if (10 == step) {
            try {
                snapshotC = Bitmap.createBitmap(frameBuffer);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                hideSurface();
            }
        }
        postFrame(true);
    }

    // Arguments are top, left, bottom, right; returns null when the bounds are inverted.
    private Rect createRect(int inputLeft, int inputTop, int inputRight, int inputBottom) {
        // Only strictly inverted bounds give null; a zero-width or zero-height rect, such as the
        // one made at step 10 by some wipes, is still returned.
        if (inputBottom < inputTop
                || inputRight < inputLeft) {
            return null;
        }
        Rect sRect = new Rect();
        sRect.top    = inputLeft;
        sRect.left   = inputTop;
        sRect.bottom = inputRight;
        sRect.right  = inputBottom;
        return sRect;
    }
    /**
     * 48 is a tenth of the 480 frame. stepOffsets runs 0, 48, ..., 480, scaleStart runs 0.3 up to
     * 1.0 and scaleEnd 1.0 down to 0.3; at step 5 these are 240, 0.65 and 0.65.
     */
    private void initStepTables() {
        stepSize = 48;

        int i;
        for (i = 0; i <= 10; i++) {
            stepOffsets[i] = i * stepSize;
            scaleStart[i] = 0.3f + (i * 0.07f);
            scaleEnd[i] = 1.0f - (i * 0.07f);
        }
    }

    /**
     * When the snapshot has not been taken yet (the first pass through the effect cycle), nothing
     * is drawn and frameBuffer keeps its previous contents.
     */
    private void drawOverlay(Bitmap inputBitmap) {
        if (inputBitmap == null || bufferCanvas == null) {
            return;
        }
        bufferCanvas.drawBitmap(inputBitmap, 0, 0, null);
    }

    /**
     * Effects that scale or rotate pass true to draw with the filtering paint. cropRect is
     * stretched to fill surfaceRect.
     */
    private void postFrame(boolean needAntiAlias) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (null != surface) {
            // The view's monitor is held from lockCanvas to unlockCanvasAndPost, so the lock and
            // post happen as one block.
            synchronized (this) {
                lockedCanvas = surface.lockCanvas(surfaceRect);
                if (lockedCanvas != null) {
                    if (needAntiAlias) {
                        lockedCanvas.drawBitmap(frameBuffer, cropRect, surfaceRect, paint);
                    } else {
                        lockedCanvas.drawBitmap(frameBuffer, cropRect, surfaceRect, null);
                    }
                    surface.unlockCanvasAndPost(lockedCanvas);
                }
            }
            // After the last step of a transition, the worker thread sleeps 3.5 seconds, which
            // holds the finished image on screen.
            if (10 == step) {
                sleepQuietly(3500);
            }
        }
    }
    /**
     * Zooms out from the centre. A centred square of side stepOffsets[step] is stretched over the
     * whole bitmap; at step 5 the source (120,120)-(360,360) fills 480x480, and at step 10 the
     * whole image is shown unscaled.
     */
    private void drawWipeFromCenter() {
        Bitmap mCurrBitmap = currBitmap;
        Rect sRectSrc = new Rect();
        sRectSrc.left = (mCurrBitmap.getWidth() - stepOffsets[step]) >> 1;
        sRectSrc.top = (mCurrBitmap.getHeight() - stepOffsets[step]) >> 1;
        sRectSrc.right = (mCurrBitmap.getWidth() + stepOffsets[step]) >> 1;
        sRectSrc.bottom = (mCurrBitmap.getHeight() + stepOffsets[step]) >> 1;
        Rect sRectDst = new Rect();
        sRectDst.top = 0;
        sRectDst.left = 0;
        sRectDst.right = mCurrBitmap.getWidth();
        sRectDst.bottom = mCurrBitmap.getHeight();
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrc, sRectDst, null);
        postFrame(false);
    }

    /**
     * Note the argument order in the first drawBitmap: sRectDstA is the source and sRectSrcA the
     * destination. At step 3 (offset 144), current columns 336-480 go to columns 0-144, and
     * previous columns 0-336 are shifted to 144-480.
     */
    private void drawWipeRight() {
        Bitmap mCurrBitmap = currBitmap;
        int mRightOffset = stepOffsets[step];

        Rect sRectSrcA = createRect(0, 0, mCurrBitmap.getHeight(), mRightOffset);
        Rect sRectDstA = createRect(0, mCurrBitmap.getWidth() - mRightOffset, mCurrBitmap.getHeight(), mCurrBitmap.getWidth());
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mCurrBitmap, sRectDstA, sRectSrcA, null);

        Bitmap mPreBitmap = prevBitmap;
        /* Source bitmap rect */
        Rect sRectSrcB = createRect(0, 0, mCurrBitmap.getHeight(), mCurrBitmap.getWidth() - mRightOffset);
        /* Destination rect */
        Rect sRectDstB = createRect(0, mRightOffset, mCurrBitmap.getHeight(), mCurrBitmap.getWidth());
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mPreBitmap, sRectSrcB, sRectDstB, null);
        postFrame(false);
    }

    /**
     * The current image's left half is squeezed into columns (480 - offset) >> 1 to 240 and its
     * right half is drawn in place. For example, step 2 gives columns 192-240, and step 10 gives
     * the full half.
     */
    private void drawSplitVertical() {
        Bitmap mCurrBitmap = currBitmap;
        /* Source bitmap rect */
        Rect sRectSrcA = createRect(0, 0, mCurrBitmap.getHeight(), mCurrBitmap.getWidth() >> 1);
        Rect sRectSrcB = createRect(0, mCurrBitmap.getWidth() >> 1, mCurrBitmap.getHeight(), mCurrBitmap.getWidth());
        /* Destination bitmap rect */
        Rect sRectDstA = createRect(0, mCurrBitmap.getWidth() - stepOffsets[step] >> 1, mCurrBitmap.getHeight(), mCurrBitmap.getWidth() >> 1);
        Rect sRectDstB = sRectSrcB;
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrcA, sRectDstA, null);
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrcB, sRectDstB, null);
        postFrame(false);
    }

    /**
     * A horizontal push. The current image's left mHeight columns go to the right edge, and the
     * old image's remaining columns move left into 0 to mOffset. At step 4 (192 and 288), current
     * 0-192 goes to 288-480, and previous 192-480 goes to 0-288.
     */
    private void drawSlideFromTop() {
        Bitmap mCurrBitmap = currBitmap;
        int mHeight = stepOffsets[step];
        int mOffset = stepOffsets[10 - step];

        /* Source bitmap rect */
        Rect sRectSrcA = createRect(0, 0, mCurrBitmap.getHeight(), mHeight);
        Rect sRectDstA = createRect(0, mOffset, mCurrBitmap.getHeight(), mCurrBitmap.getWidth());
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrcA, sRectDstA, null);

        Bitmap mPreBitmap = prevBitmap;
        /* Source bitmap rect */
        Rect sRectSrcB = createRect(0, mHeight, mCurrBitmap.getHeight(), mCurrBitmap.getWidth());
        Rect sRectDstB = createRect(0, 0, mCurrBitmap.getHeight(), mOffset);
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mPreBitmap, sRectSrcB, sRectDstB, null);
        postFrame(false);
    }

    /**
     * The left half stays in place, and the right half is squeezed into columns 240 to (480 +
     * offset) >> 1. For example, step 2 ends at 288, and step 10 at 480.
     */
    private void drawSplitCenter() {
        Bitmap mCurrBitmap = currBitmap;
        /* Source bitmap rect */
        Rect sRectSrcA = createRect(0, 0, mCurrBitmap.getHeight(), mCurrBitmap.getWidth() >> 1);
        Rect sRectSrcB = createRect(0, mCurrBitmap.getWidth() >> 1, mCurrBitmap.getHeight(), mCurrBitmap.getWidth());
        /* Destination bitmap rect */
        Rect sRectDstA = sRectSrcA;
        Rect sRectDstB = createRect(0, mCurrBitmap.getWidth() >> 1, mCurrBitmap.getHeight(), mCurrBitmap.getWidth() + stepOffsets[step] >> 1);
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrcA, sRectDstA, null);
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrcB, sRectDstB, null);
        postFrame(false);
    }

    /**
     * After loadCurrentImage, prevBitmap holds the image the previous effect showed, so this
     * continues drawSpinIn's picture. It moves from (posX, posY) toward the origin while scaling
     * 0.3 to 1.0 and turning from -40 degrees toward 0. With posX=28 and posY=332, step 5 gives
     * X=18 and Y=167. Step 10 simply draws prevBitmap unframed at (0, 0).
     */
    private void drawZoomRotate() {
        drawOverlay(snapshotC);
        Bitmap mPreBitmap = prevBitmap;
        if (step != 10) {
            frameCanvas.drawBitmap(mPreBitmap, 42f, 42f, null);
        }
        float mScaleX = scaleStart[step];
        float mScaleY = scaleStart[step];
        float mAngle = -40 + 4 * step;
        float mStep = step;
        int mVelocityX = (posX / 10) ;
        int mVelocityY = (posY / 10);
        int X = 0;
        int Y = 0;
        if (step != 10) {
            X = posX - (int)(mVelocityX * mStep);
        }
        if (step != 10) {
            Y = posY - (int)(mVelocityY * mStep);
        }
        if (null == bufferCanvas) {
            return;
        }
        if (step != 10) {
            bufferCanvas.save();
            bufferCanvas.translate(X, Y);
            bufferCanvas.rotate(mAngle);
            bufferCanvas.scale(mScaleX, mScaleY);
            bufferCanvas.drawBitmap(scratchBitmap, 0, 0, paint);
            bufferCanvas.restore();
        } else {
            bufferCanvas.drawBitmap(mPreBitmap, 0, 0, null);
        }
        postFrame(true);
    }

    /**
     * The background drawable is decoded once and then reused. The framed image shrinks from scale
     * 0.93 at step 1 to 0.3 at step 10 while it turns to -40 degrees. It is anchored at (28, (480
     * - 8) >> 2 = 118).
     */
    private void drawFadeScale() {
        if (null == bgBitmap) {
            bgBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.bk, null);
        }
        drawOverlay(bgBitmap);
        Bitmap mCurrBitmap = currBitmap;
        frameCanvas.drawBitmap(mCurrBitmap, 42f, 42f, null);
        float mScaleX = scaleEnd[step];
        float mScaleY = scaleEnd[step];
        float mAngle = -4 * step;
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.save();
        bufferCanvas.translate(28, mCurrBitmap.getHeight() - 8 >> 2);
        bufferCanvas.rotate(mAngle);
        bufferCanvas.scale(mScaleX, mScaleY);
        bufferCanvas.drawBitmap(scratchBitmap, 0, 0, paint);
        bufferCanvas.restore();

        // This end frame becomes effectBitmapA, the background of drawZoomSpin.
        if (10 == step) {
            try {
                effectBitmapA = Bitmap.createBitmap(frameBuffer);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                hideSurface();
            }
        }
        postFrame(true);
    }

    /**
     * An interrupt ends the sleep early, and the exception clears the thread's interrupted status,
     * so the worker loop ends through running being cleared, not through isInterrupted.
     */
    private void sleepQuietly(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current image slides down from the top. Its bottom mHeight rows are drawn at rows 0 to
     * mHeight, and the previous image's top rows are pushed below; at step 2, current rows 384-480
     * go to 0-96.
     */
    private void drawWipeBottom() {
        Bitmap mCurrBitmap = currBitmap;
        int mWidth = mCurrBitmap.getWidth();
        int mHeight = stepOffsets[step];
        Rect sRectSrcA = createRect(mCurrBitmap.getHeight() - mHeight, 0, mCurrBitmap.getHeight(), mWidth);
        Rect sRectDstA = createRect(0, 0, mHeight, mWidth);
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrcA, sRectDstA, null);

        Bitmap mPreBitmap = prevBitmap;
        Rect sRectSrcB = createRect(0, 0, mCurrBitmap.getHeight() - mHeight, mWidth);
        Rect sRectDstB = createRect(mHeight, 0, mCurrBitmap.getHeight(), mWidth);
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mPreBitmap, sRectSrcB, sRectDstB, null);
        postFrame(false);
    }

    /**
     * Reveals the current image as a growing top-left square of side stepOffsets[step], drawn in
     * place over whatever frameBuffer already holds; step 10 covers all of it.
     */
    private void drawWipeTop() {
        Bitmap mCurrBitmap = currBitmap;
        int mXOffset = stepOffsets[step];
        Rect sRectSrcA = createRect(0, 0, stepOffsets[step], mXOffset);
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.drawBitmap(mCurrBitmap, sRectSrcA, sRectSrcA, null);
        postFrame(false);
    }

    /**
     * Velocities come from the 560x640 scratchBitmap (28 and 32 per step). Up to step 5 the
     * picture moves from (-112, -128) to (0, 0); after step 5 it moves on to (168, 160) at step
     * 10. The end frame becomes snapshotD.
     */
    private void drawTiltSpiral() {
        drawOverlay(effectBitmapB);
        Bitmap mCurrBitmap = currBitmap;
        frameCanvas.drawBitmap(mCurrBitmap, 42f, 42f, null);
        int mVelocityX = (scratchBitmap.getWidth() >> 1) / 10;
        int mVelocityY = (scratchBitmap.getHeight() >> 1) / 10;
        int X = 0;
        int Y = 0;
        if (step <= 5) {
            X = - mVelocityX * (5 - step);
            Y = - mVelocityY * (5 - step);
        } else {
            X = + mVelocityX * (step - 5 + 1);
            Y = + mVelocityY * (step - 5);
        }
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.save();
        bufferCanvas.translate(X, Y);
        bufferCanvas.scale(0.3f, 0.3f);
        bufferCanvas.drawBitmap(scratchBitmap, 0, 0, null);
        bufferCanvas.restore();

        if (10 == step) {
            try {
                snapshotD = Bitmap.createBitmap(frameBuffer);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                hideSurface();
            }
        }
        postFrame(true);
    }

    /**
     * For a 480 image, X goes from 440 to 332 and Y from -90 to 18 over the ten steps, at 0.3
     * scale and rotated 40 degrees; the end frame becomes effectBitmapB.
     */
    private void drawZoomSpin() {
        drawOverlay(effectBitmapA);
        Bitmap mCurrBitmap = currBitmap;
        frameCanvas.drawBitmap(mCurrBitmap, 42f, 42f, null);
        float mStep = step;
        int mVelocityX = ((mCurrBitmap.getWidth() >> 2) / 10) ;
        int mVelocityY = ((mCurrBitmap.getHeight() >> 2) / 10);
        int X = 480 - (int)(mVelocityX * mStep) - 28;
        int Y = - (int)(mVelocityY * (10 - step)) + 18;
        if (null == bufferCanvas) {
            return;
        }
        bufferCanvas.save();
        bufferCanvas.translate(X, Y);
        bufferCanvas.scale(0.3f, 0.3f);
        bufferCanvas.rotate(40);
        bufferCanvas.drawBitmap(scratchBitmap, 0, 0, paint);
        bufferCanvas.restore();

        if (10 == step) {
            try {
                effectBitmapB = Bitmap.createBitmap(frameBuffer);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                hideSurface();
            }
        }
        postFrame(true);
    }

    /**
     * Does nothing when the list is empty or the view is hidden. A path with no disk cache entry,
     * or a failed decode, leaves both bitmaps in place but swapped, so the two images already
     * loaded keep alternating.
     */
    protected void loadCurrentImage() {
        if (imageList != null && !imageList.isEmpty() && VISIBLE == getVisibility()) {
            try {
                String imagePath = imageList.get(imageIndex);
                File cacheFile = imageLoader.getDiskCache().get(imagePath);
                if (null != cacheFile) {
                    try {
                        Bitmap tempBitmap = BitmapUtil.decodeResourceWithStreams(getResources(),
                                0, new FileInputStream(cacheFile), new FileInputStream(cacheFile));
                        if (null != tempBitmap) {
                            Bitmap adjustedBitmap = Bitmap.createScaledBitmap(tempBitmap,
                                    480, 480, true);
                            // createScaledBitmap can return the same instance when the size
                            // already matches; the decoded bitmap is recycled only when a new one
                            // was made.
                            if (tempBitmap != adjustedBitmap) {
                                recycleBitmap(tempBitmap);
                            }
                            // After a failed decode prev can be the current bitmap itself,
                            // which stays in use as the new prev.
                            if (prevBitmap != null && prevBitmap != currBitmap) {
                                recycleBitmap(prevBitmap);
                                prevBitmap = null;
                            }
                            prevBitmap = currBitmap;
                            currBitmap = adjustedBitmap;
                            return;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                // Fallback when there was no cache file or the decode failed.
                if (prevBitmap != null && currBitmap != null) {
                    Bitmap tempBitmap = prevBitmap;
                    prevBitmap = currBitmap;
                    currBitmap = tempBitmap;
                }
                // Falls back to a default image when there is no current bitmap
                if (currBitmap == null) {
                    Logger.logWarn("PanelSurfaceView", "decodeBitmap  mCurrBitmap  null");
                    Bitmap tempBitmap = BitmapUtil.decodeResource(PanelSurfaceView.this.getResources(), R.drawable.song_friends_head_bg2, null);
                    if (null != tempBitmap) {
                        prevBitmap = currBitmap = Bitmap.createScaledBitmap(tempBitmap,
                                480, 480, true);
                    }
                }
                if (prevBitmap == null) {
                    Logger.logWarn("PanelSurfaceView", "decodeBitmap  mPreBitmap  null");
                    prevBitmap = currBitmap;
                }
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
                hideSurface();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * imageList is the caller's own list, so clear() empties the list that was passed to
     * setImages.
     */
    public void release() {
        if (null != surface) {
            surface.release();
        }
        if (null != imageList) {
            imageList.clear();
            imageList = null;
        }
        paint        = null;
        imageLoader  = null;
        lockedCanvas = null;
        bufferCanvas = null;
        frameCanvas  = null;
        recycleBitmaps();
    }

    /**
     * The caller's list is held by reference, and imageCount is fixed at this call. A list with
     * exactly one path shows that image with no transition. A running slideshow is stopped first.
     */
    public void setImages(ArrayList<String> paths, boolean autoStart) {
        Logger.logWarn("PanelSurfaceView", "setImageList");
        stopPlayback();
        imageList = new ArrayList<>();
        imageIndex = 0;
        imageList = paths;
        imageCount = imageList.size();
        // Dropping both bitmaps makes the next loadCurrentImage start over; if that first load
        // fails, currBitmap is still null and the default drawable is used.
        recycleBitmap(prevBitmap);
        prevBitmap = null;
        recycleBitmap(currBitmap);
        currBitmap = null;
        singleImage = paths.size() == 0x1;
        if (autoStart) {
            startPlayback();
        }
    }

    /**
     * Each call stops the earlier worker and creates a new one. The worker draws a frame every 50
     * ms while not paused, and polls every 100 ms while paused.
     */
    public void startPlayback() {
        Logger.logWarn("PanelSurfaceView", "startSurfaceView");
        stopPlayback();
        // Loads the image for imageIndex before the thread starts, so the first playFrame has a
        // bitmap to draw.
        loadCurrentImage();
        effectIndex = 0x0;
        running = true;
        worker = new Thread(new Runnable(){
            public void run() {
                try {
                    while (running && !Thread.currentThread().isInterrupted()) {
                        if (!paused) {
                            playFrame(imageIndex);
                            sleepQuietly(50);
                            continue;
                        }
                        sleepQuietly(100);
                    }
                    Logger.logWarn("PanelSurfaceView", "Thread  finish");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        worker.start();
    }

    /**
     * Stops the worker by clearing running; the loop sees this within one sleep. Called from
     * another thread, it waits until the worker has ended.
     */
    public void stopPlayback() {
        Logger.logWarn("PanelSurfaceView", "stopSurfaceView");
        running = false;
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
            // hideSurface can call this on the worker thread itself, and a thread joining itself
            // would wait forever.
            if (worker != Thread.currentThread()) {
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout but builds the rect only once, after the view has a size.
                // The crop keeps the full 480 width and takes a band of the frame centred
                // vertically whose height matches the view's aspect ratio. For example, a 1080x720
                // view gives cropHeight 320 and rows 80 to 400.
                if (null == cropRect && getWidth() != 0 && getHeight() != 0) {
                    int cropHeight = getHeight() * 480 / getWidth();
                    cropRect = new Rect();
                    cropRect.left = 0;
                    cropRect.right = 480;
                    cropRect.top = (480 - cropHeight) / 2;
                    cropRect.bottom = (480 + cropHeight) / 2;
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.logWarn("PanelSurfaceView", "surfaceCreated ");
        this.surface = new Surface(surface);
        // Unpausing lets an already running worker start drawing as soon as the surface exists.
        paused = false;
        initStepTables();
        // The surface rect uses viewWidth and viewHeight rather than the size passed to this
        // callback.
        surfaceRect.top = 0;
        surfaceRect.left = 0;
        int canvasWidth   = surfaceRect.right = viewWidth;
        int canvasHeight  = surfaceRect.bottom = viewHeight;
        surfaceRectF.top  = 0;
        surfaceRectF.left = 0;
        surfaceRectF.right  = canvasWidth;
        surfaceRectF.bottom = canvasHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The frame artwork is decoded at 1/8 resolution, then stretched over the whole 560x640
        // scratchBitmap.
        options.inSampleSize = 8;
        Bitmap frameBackground = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.photo_frame),
                null, options);
        Rect sRectDstA = new Rect(0, 0, 560, 640);

        // When the surface is created again, the existing work bitmaps are erased instead of
        // allocated anew.
        if (null != scratchBitmap && null != frameBuffer) {
            frameCanvas.drawPaint(clearPaint);
            bufferCanvas.drawPaint(clearPaint);
        }else {
            try {
                scratchBitmap = Bitmap.createBitmap(560, 640,
                        Bitmap.Config.ARGB_8888);
                frameBuffer = Bitmap.createBitmap(480, 480,
                        Bitmap.Config.ARGB_8888);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Logger.logWarn("PanelSurfaceView", "surfaceCreated  OutOfMemoryError ");
                recycleBitmap(scratchBitmap);
                scratchBitmap = null;
                recycleBitmap(frameBuffer);
                frameBuffer = null;
                try {
                    // ARGB_4444 uses half the memory of ARGB_8888. If this retry fails too, the
                    // view is hidden and the method returns before any canvas is created.
                    scratchBitmap = Bitmap.createBitmap(560, 640, Bitmap.Config.ARGB_4444);
                    frameBuffer = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    hideSurface();
                    return;
                }
            }
            frameCanvas = new Canvas(scratchBitmap);
            bufferCanvas = new Canvas(frameBuffer);
        }
        frameCanvas.drawBitmap(frameBackground, null, sRectDstA, null);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        paused = true;
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void playFrame(int number) {
        // Each call draws one step. A single image is just redrawn every tick with no transition.
        if (step <= 10) {
            if (singleImage) {
                drawOverlay(currBitmap);
                postFrame(false);
            } else {
                switch (effectIndex % 14) {
                    case 0:
                        drawWipeTop();
                        break;

                    case 1:
                        drawWipeBottom();
                        break;

                    case 2:
                        drawWipeRight();
                        break;

                    case 3:
                        drawSplitHorizontal();
                        break;

                    case 4:
                        drawSlideFromTop();
                        break;

                    case 5:
                        drawWipeFromCenter();
                        break;

                    case 6:
                        drawSplitVertical();
                        break;

                    case 7:
                        drawSplitCenter();
                        break;

                    case 8:
                        drawFadeScale();
                        break;

                    case 9:
                        drawZoomSpin();
                        break;

                    case 10:
                        drawTiltSpiral();
                        break;

                    case 11:
                        drawSpinOut();
                        break;

                    case 12:
                        drawSpinIn();
                        break;

                    case 13:
                        drawZoomRotate();
                        break;

                    default:
                        break;
                }
            }
            // After step 10, the next image and the next effect are chosen together. With 3
            // images, the images go 0, 1, 2, 0 while the effects go 0, 1, 2, 3, so the pairing of
            // image and effect shifts on each pass.
            if (++step > 10) {
                imageIndex++;
                step = 0x1;
                ++effectIndex;
                if (imageIndex >= imageCount) {
                    imageIndex = 0;
                }
                loadCurrentImage();
            }
        }
    }

    /**
     * Always starts playback right away.
     */
    public void setImageList(ArrayList<String> inputImageList) {
        setImages(inputImageList, true);
    }
}
