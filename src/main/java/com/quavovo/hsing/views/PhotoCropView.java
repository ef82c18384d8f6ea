/*
 * Shows a bitmap under a dimmed overlay with a clear crop window, lets the user drag it with one
 * finger and scale it with two, and cuts out the part under the window. onMeasure builds the crop
 * rectangle from the view width and the setRatio values, so setRatio must be called before the
 * view is measured. setBitmap then picks a starting scale and centers the image. onTouchEvent only
 * changes shared state (touchMode, deltaX/deltaY, scale, zoomRatio, pinch center) and invalidates.
 * onDraw then uses touchMode to pick drawDragging or drawZooming, which apply that pending change
 * to offsetX/offsetY and rebuild the matrix. getCroppedBitmap maps the window back into bitmap
 * pixels through offset and scale.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavovo.hsing.utils.ScreenUtil;

public class PhotoCropView extends View {
    private Bitmap bitmap;
    private Paint paint;
    private Rect cropRect;
    private PorterDuffXfermode xfermode;

    /**
     * Rebuilt on every frame from scale followed by the offset translation. It is created in
     * setBitmap, so it exists only once a bitmap is set.
     */
    private Matrix matrix;

    // normalized scale of bitmap against origin
    private float scale;
    // current horizontal and vertical offset
    private float offsetX, offsetY, deltaX, deltaY;

    // variables for single finger dragging
    private float lastTouchX = -1, lastTouchY = -1;

    // variables for two fingers pinching or stretching
    private float zoomRatio = 1, centerX, centerY;
    /**
     * Pointer distance at the last zoom step that was applied. Each move measures its ratio
     * against it.
     */
    private double pinchDistance;

    /**
     * Stays at the last mode after the fingers lift, so later redraws go through the same draw
     * method with zero deltas. It starts at 0, which selects the plain default draw.
     */
    private int touchMode;

    /**
     * Set when the two fingers move apart (distance grows), so scale increases.
     */
    private static final int ZOOM_OUT = 2;
    /**
     * Set when the two fingers move closer or keep the same distance.
     */
    private static final int ZOOM_IN = 3;
    private static final int DRAG = 4;

    /**
     * Bitmap size times scale as last drawn. It is used for the edge checks and for the crop size.
     */
    private float scaledWidth, scaledHeight;

    private int viewWidth, viewHeight;
    /**
     * The crop width is viewWidth times ratioWidth, and the crop height is that width times
     * ratioHeight.
     */
    private float ratioHeight, ratioWidth;

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropRect = new Rect();
        init();
    }

    /**
     * The midpoint of the first two pointers is the fixed point that drawZooming scales around.
     */
    private void calculateCenter(MotionEvent event) {
        float x1 = event.getX(0);
        float x2 = event.getX(1);
        float y1 = event.getY(0);
        float y2 = event.getY(1);

        centerX = (x1 + x2) / 2;
        centerY = (y1 + y2) / 2;
    }

    /**
     * Straight-line distance between the first two pointers, used as the pinch measure.
     */
    private double calculateDistance(MotionEvent event) {
        float distanceX = Math.abs(event.getX(0) - event.getX(1));
        float distanceY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    private void init() {
        paint = new Paint();
        // DST_OUT erases the destination wherever the source is drawn. onDraw uses it to cut the
        // crop window out of the dim overlay.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    /**
     * Draw bitmap when dragging
     *
     * @param canvas
     */
    private void drawDragging(Canvas canvas) {
        // The matrix starts from the current scale only, and the translation is added after the
        // limits are checked.
        matrix.reset();
        matrix.postScale(scale, scale);

        // check for dragging to the scope limit
        if (offsetX + deltaX > cropRect.left) {
            // A move that would open a gap between an image edge and the crop window is dropped
            // for that axis, not shortened. For example, offsetX -10 with deltaX 30 and crop left
            // 0 gives 20 > 0, so deltaX becomes 0.
            deltaX = 0;
        } else if (offsetX + scaledWidth + deltaX < cropRect.right) {
            deltaX = 0;
        }

        if (offsetY + deltaY > cropRect.top) {
            deltaY = 0;
        } else if (offsetY +  scaledHeight + deltaY < cropRect.bottom) {
            deltaY = 0;
        }

        float left = offsetX + deltaX;
        float top = offsetY + deltaY;

        matrix.postTranslate(left, top);
        // The offset is committed and the deltas cleared, so a redraw in DRAG mode with no new
        // touch does not move the image again.
        offsetX = left;
        offsetY = top;
        deltaX = 0;
        deltaY = 0;

        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Draw bitmap when two fingers are stretching or pinching
     *
     * @param canvas
     */
    private void drawZooming(Canvas canvas) {
        // scale was already multiplied by zoomRatio in onTouchEvent. This method only works out
        // where the scaled image should sit.
        matrix.reset();
        matrix.postScale(scale, scale);

        float deltaCanvasX, deltaCanvasY;

        float newWidth = bitmap.getWidth() * scale;
        float newHeight = bitmap.getHeight() * scale;

        // center the bitmap while it is narrower than the view
        if (scaledWidth < viewWidth) {
            // While the image is narrower than the view it is centered. For example, viewWidth
            // 1080 and newWidth 800 give 140.
            deltaCanvasX = (viewWidth - newWidth) / 2;
        } else {
            deltaCanvasX = offsetX;

            // check if canvas exceeds border
            float canvasX = offsetX * zoomRatio + centerX * (1 - zoomRatio);
            // canvasX keeps the pinch center fixed: new = c + (old - c) * r. With offsetX -100,
            // centerX 500 and r 1.2 it is -220. It is used only if it does not pass the crop's
            // left edge; otherwise the old offset stays.
            if (!(canvasX > cropRect.left)) {
                deltaCanvasX = canvasX;
            }
            if (deltaCanvasX + newWidth < cropRect.right) {
                // The right edge is pinned to the crop's right edge so that zooming never leaves a
                // gap inside the window.
                deltaCanvasX = cropRect.right - newWidth;
            }
        }

        if (scaledHeight < viewHeight) {
            deltaCanvasY = (viewHeight - newHeight) / 2;
        } else {
            deltaCanvasY = 0;
            // Vertically the limits are the view edges, not the crop window. If canvasY > 0 the
            // top is pinned at 0; otherwise the bottom is kept from rising above the view's
            // bottom.
            float canvasY = offsetY * zoomRatio + centerY * (1 - zoomRatio);

            // check if canvas exceeds border
            if (!(canvasY > 0)) {
                if (viewHeight - canvasY > newHeight) {
                    deltaCanvasY = viewHeight - newHeight;
                } else {
                    deltaCanvasY = canvasY;
                }
            }
        }

        matrix.postTranslate(deltaCanvasX, deltaCanvasY);
        offsetX = deltaCanvasX;
        offsetY = deltaCanvasY;
        // The sizes are updated only after the checks above, so the centering checks compare
        // against the size from the previous frame.
        scaledWidth = newWidth;
        scaledHeight = newHeight;
        // Reset to 1 so that a redraw with no new pinch does not apply the pivot shift again.
        zoomRatio = 1;

        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Call this method to set the bitmap to be cropped
     *
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        // Every call resets the zoom and position. scale grows by whole steps until both sides
        // cover the crop window. For example, a 300x200 bitmap against a 500x500 window stops at 3
        // (900x600), because 2 gives a height of only 400.
        this.bitmap = bitmap;
        scale = 1;
        float bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
        scaledWidth = bitmapWidth;
        scaledHeight = bitmapHeight;
        while (scaledWidth < cropRect.width() || scaledHeight < cropRect.height()) {
            scale++;
            scaledWidth = this.bitmap.getWidth() * scale;
            scaledHeight = this.bitmap.getHeight() * scale;
        }
        offsetX = (viewWidth - scaledWidth) / 2;
        offsetY = (viewHeight - scaledHeight) / 2;

        // A fresh matrix holding the initial placement is drawn by onDraw's default branch until
        // the first touch.
        matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        invalidate();
    }

    /**
     * Call this to get the cropped bitmap
     * @return cropped bitmap
     */
    public Bitmap getCroppedBitmap() {
        // The crop window's corner is converted to bitmap pixels: (crop - offset) / scale. For
        // example, crop left 100, offsetX -200 and scale 2 give 150. A negative result is clamped
        // to 0.
        Bitmap result;

        float translatedX = (cropRect.left - offsetX) / scale;
        if (translatedX < 0) {
            translatedX = 0;
        }
        float translatedY = (cropRect.top - offsetY) / scale;
        if (translatedY < 0) {
            translatedY = 0;
        }

        // The size is capped at the scaled image size, then divided by scale into bitmap pixels.
        float cropWidth = (cropRect.width() > scaledWidth ? scaledWidth : cropRect.width()) / scale;
        float cropHeight = (cropRect.height() > scaledHeight ? scaledHeight : cropRect.height()) / scale;

        try {
            Matrix cropMatrix = new Matrix();
            // The output is resized to 1080 pixels wide and ratioHeight * 1080 high. For example,
            // a 540-pixel crop width gives a factor of 2.
            cropMatrix.postScale(1080f / cropWidth, ratioHeight * 1080f / cropHeight);
            result = Bitmap.createBitmap(bitmap, (int) translatedX, (int) translatedY, (int) cropWidth,
                    (int) cropHeight, cropMatrix, true);
        } catch (Throwable e) {
            // On any Throwable, including running out of memory, the whole source bitmap is
            // returned unchanged.
            result = bitmap;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Call this to set the w : h ratio
     *
     * @param ratioHeight
     * @param ratioWidth
     */
    public void setRatio(float ratioHeight, float ratioWidth) {
        // The parameters are height ratio first, then width ratio. They take effect only at the
        // next onMeasure that sees a new size.
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);

        switch (touchMode) {
            case ZOOM_IN: // fall through
            case ZOOM_OUT:
                // when the touch mode is two fingers stretching or pinching
                drawZooming(canvas);
                break;
            case DRAG:
                // when the touch mode is single finger dragging
                drawDragging(canvas);
                break;
            default:
                // when the touch mode is none of above
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
        }

        // The overlay goes in its own screen-sized layer. DST_OUT then clears only the overlay
        // inside cropRect and leaves the bitmap underneath alone. restore composites the layer
        // back.
        canvas.saveLayer(0, 0, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(0xb4000000);
        paint.setXfermode(xfermode);
        paint.setColor(Color.BLACK);
        canvas.drawRect(cropRect, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed only when the measured size changes. For example, width 1080, ratioWidth 0.8
        // and ratioHeight 0.75 give an 864x648 window with left 108.
        if (viewWidth != getMeasuredWidth() || viewHeight != getMeasuredHeight()) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            // reset cropping rectangle
            int width = (int) (viewWidth * ratioWidth);
            int height = (int) (width * ratioHeight);
            cropRect.top = (viewHeight - height) / 2;
            cropRect.bottom = cropRect.top + height;
            cropRect.left = (viewWidth - width) / 2;
            cropRect.right = cropRect.left + width;
            if (bitmap != null) {
                // Calls setBitmap again to refit the image to the new window, which drops any drag
                // or zoom.
                setBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until a bitmap is set.
        if (bitmap == null) {
            return true;
        }

        int action = event.getActionMasked();

        switch (action) {
            // When a second finger lands, the baseline distance for the first ratio is set.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinchDistance = calculateDistance(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    // On the first move after a reset, last equals current, so the delta is 0 and
                    // the image does not jump.
                    if (lastTouchX == -1 && lastTouchY == -1) {
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    touchMode = DRAG;
                    deltaX = x - lastTouchX;
                    deltaY = y - lastTouchY;

                    // invalidate only schedules a draw. The delta stays stored, so updating
                    // lastTouch afterwards is safe.
                    invalidate();

                    lastTouchX = x;
                    lastTouchY = y;
                } else if (event.getPointerCount() == 2) {
                    calculateCenter(event);
                    double distance = calculateDistance(event);
                    if (distance > pinchDistance) {
                        touchMode = ZOOM_OUT;
                    } else {
                        touchMode = ZOOM_IN;
                    }
                    // The ratio is measured against the last applied distance. For example, 300 to
                    // 330 gives 1.1.
                    float ratio = (float) (distance / pinchDistance);
                    float bitmapWidth = bitmap.getWidth() * scale * ratio;
                    float bitmapHeight = bitmap.getHeight() * scale * ratio;

                    // prevent the bitmap from zooming out when bitmap size <= crop rect
                    if (touchMode == ZOOM_OUT
                            || (touchMode == ZOOM_IN && (bitmapWidth >= cropRect.width() && bitmapHeight >= cropRect
                            .height()))) {
                        // Shrinking is accepted only while the result still covers the crop
                        // window. A rejected step leaves pinchDistance unchanged, so the next
                        // ratio is measured from the same baseline.
                        zoomRatio = ratio;
                        scale *= zoomRatio;
                        invalidate();
                        pinchDistance = distance;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:

                // When the last finger lifts, the drag baseline is cleared so the next drag starts
                // without a jump.
                lastTouchX = -1;
                lastTouchY = -1;

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the event still counts 2. Clearing the baseline
                // keeps the remaining finger from jumping the image.
                if (event.getPointerCount() == 2) {
                    lastTouchX = -1;
                    lastTouchY = -1;
                }

                break;
            default:
                break;
        }
        return true;
    }
}
