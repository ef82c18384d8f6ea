/*
 * Touches go first to a ScaleGestureDetector for the two-finger zoom and then to a one-finger
 * drag, and both post their change onto the one imageMatrix that the view draws through in MATRIX
 * scale type. updateFocusRect sizes the centered frame from the view size and focusRatio, and
 * fitImage then resets the matrix so the picture covers that frame. Both run again when the size,
 * the ratio or the drawable changes. onDraw dims everything around the frame. cropBitmap reads the
 * same matrix to render the frame's content, which saveBitmap compresses on the calling thread or
 * on a worker thread.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image to crop: the picture is moved with one finger and zoomed with two under a centered focus
 * frame of the given width/height ratio (focusStyle 0 a rectangle, 1 a circle); what lies outside
 * the frame is dimmed. saveBitmap writes the part inside the frame to a JPEG file.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * The only transform of the picture: fitImage resets it, gestures post onto it and cropBitmap
     * reads it. Every change is a uniform scale or a translation, so MSCALE_X also stands for the
     * vertical scale.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Frame in view coordinates. It stays empty until the view has a size, and fitImage, onDraw
     * and cropBitmap do nothing while it is empty.
     */
    private final RectF focusRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Kept above zero by setFocusRatio, because updateFocusRect divides the frame width by it.
     */
    private float focusRatio = 1f;
    private int focusStyle;
    /**
     * Last pointer position, from which each drag step takes its delta.
     */
    private float lastX;
    private float lastY;
    private OnBitmapSaveCompleteListener saveListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp converted to pixels; at density 3 it is 6px.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so successive steps
                // multiply, and the point between the fingers stays in place.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    /** Width divided by height of the focus frame. */
    public void setFocusRatio(float ratio) {
        // A ratio of zero or less falls back to a square frame. The frame is recomputed before
        // fitImage because fitImage reads it.
        focusRatio = ratio > 0 ? ratio : 1f;
        updateFocusRect();
        fitImage();
    }

    public int getFocusStyle() {
        return focusStyle;
    }

    public void setFocusStyle(int style) {
        // Only a redraw is needed because style 1 draws an oval inside the same rectangle. Every
        // other value draws the rectangle.
        focusStyle = style;
        invalidate();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        saveListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Runs after super so that getDrawable returns the new drawable; any earlier pan or zoom
        // is dropped.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame comes first because fitImage scales the picture against it.
        updateFocusRect();
        fitImage();
    }

    private void updateFocusRect() {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0, and the previous frame is kept.
        if (width == 0 || height == 0) {
            return;
        }
        // The frame takes 90% of the width, shrunk to 90% of the height if needed. A 1000x800 view
        // with ratio 1 gives 900x900, which is over 720, so the frame becomes 720x720 at (140, 40,
        // 860, 760).
        float frameWidth = width * 0.9f;
        float frameHeight = frameWidth / focusRatio;
        if (frameHeight > height * 0.9f) {
            frameHeight = height * 0.9f;
            frameWidth = frameHeight * focusRatio;
        }
        focusRect.set((width - frameWidth) / 2, (height - frameHeight) / 2,
                (width + frameWidth) / 2, (height + frameHeight) / 2);
        invalidate();
    }

    /** Scales the picture so it covers the focus frame, centered on it. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Drawables without an intrinsic width, such as plain colors, are left untouched.
        if (drawable == null || focusRect.isEmpty() || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The larger factor makes both sides cover the frame. A 2000x1000 picture and a 720x720
        // frame give max(0.36, 0.72) = 0.72, so the picture becomes 1440x720. With the frame
        // centered at (500, 400) it is translated to (-220, 40).
        float scale = Math.max(focusRect.width() / dw, focusRect.height() / dh);
        // setScale replaces the whole matrix, discarding earlier gestures.
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(focusRect.centerX() - dw * scale / 2, focusRect.centerY() - dh * scale / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress is current when the move is handled
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The picture is dragged only with one finger and no pinch. The last position is
                // updated on every move anyway, so the first drag step after a pinch doesn't jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The reference pointer becomes one that stays down: index 1 if the lifted pointer
                // is index 0, otherwise index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            default:
                // Returning true for every action keeps the view receiving the rest of the
                // gesture.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect.isEmpty()) {
            return;
        }
        // Reset so that shapes from earlier frames don't pile up in the path.
        maskPath.reset();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusStyle == 1) {
            // The inner shape winds opposite to the outer rectangle. Under the path's default
            // winding fill its inside counts zero and is left undimmed.
            maskPath.addOval(focusRect, Path.Direction.CCW);
        } else {
            maskPath.addRect(focusRect, Path.Direction.CCW);
        }
        canvas.drawPath(maskPath, maskPaint);
        // The border is drawn after the mask so that it sits on top of the dimming.
        if (focusStyle == 1) {
            canvas.drawOval(focusRect, framePaint);
        } else {
            canvas.drawRect(focusRect, framePaint);
        }
    }

    /** The part of the picture inside the focus frame, at the picture's own resolution. */
    private Bitmap cropBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null || focusRect.isEmpty()) {
            return null;
        }
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // The frame's size is divided by the display scale to get picture pixels. For example, a
        // 720px frame at scale 0.72 gives 1000px. The result is at least 1.
        int width = Math.max(1, Math.round(focusRect.width() / scale));
        int height = Math.max(1, Math.round(focusRect.height() / scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix(imageMatrix);
        // The frame's top-left corner is moved to the origin, and dividing by the scale cancels
        // the zoom, so the picture is drawn at scale 1 into the bitmap.
        matrix.postTranslate(-focusRect.left, -focusRect.top);
        matrix.postScale(1 / scale, 1 / scale);
        canvas.concat(matrix);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the crop to a new JPEG file in dir and reports it to the listener. With async the file
     * is written on a background thread and reported on the main thread.
     */
    public void saveBitmap(File dir, boolean async) {
        // The crop is made on the calling thread, before any worker thread starts, because it
        // reads the view's drawable and matrix. It is null without a drawable or a frame.
        Bitmap bitmap = cropBitmap();
        // The name comes from the current time in milliseconds. The File is made even when there
        // is no bitmap, so the error callback can report it.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        Runnable save = () -> {
            boolean saved = false;
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The quality is 95. A false return or any exception from opening or writing
                    // the file reports an error.
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (Exception e) {
                    saved = false;
                }
            }
            // An effectively final copy, so the report lambda can capture it.
            boolean success = saved;
            Runnable report = () -> {
                // The listener is read when the report runs, not when saveBitmap is called.
                if (saveListener == null) {
                    return;
                }
                if (success) {
                    saveListener.onBitmapSaveSuccess(file);
                } else {
                    saveListener.onBitmapSaveError(file);
                }
            };
            if (async) {
                // Posted to the main looper so the listener runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(report);
            } else {
                report.run();
            }
        };
        if (async) {
            // Each asynchronous call starts its own thread.
            new Thread(save, "CropImageView-save").start();
        } else {
            save.run();
        }
    }

    /**
     * Each saveBitmap call makes at most one of these calls, and none if no listener is set when
     * the report runs.
     */
    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }
}
