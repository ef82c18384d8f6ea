/*
 * Draws the view's image either as a rounded rectangle (types 1 to 3) over a filled border shape,
 * or, for any other type, as a centre-cropped circle with an optional ring, VIP frame overlay and
 * gift badge overlay. onDraw chooses the path by type. The rectangle path uses imageRect and
 * borderRect, which updateRects builds from the view size and borderWidth. The circle path
 * recomputes content size, offset and radius on every frame. The setters store state and then
 * invalidate, and type and borderRadius survive configuration changes through the saved-state
 * Bundle.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

public class RoundImageView1 extends AppCompatImageView {

    private Paint paint;
    private Bitmap frameBitmap;
    private Rect frameRect;
    private Bitmap giftBitmap;
    private Rect giftRect;
    private Paint borderPaint;
    /**
     * A borderColor equal to this value (0) means no ring is drawn in circle mode; clearBorder
     * resets borderColor to it.
     */
    private int noColor = 0;
    private Paint circlePaint;
    /**
     * Recomputed by onDraw on every circle-mode frame, so values set elsewhere are overwritten.
     */
    private float contentWidth = 0, contentHeight = 0;
    private float radius = 0;
    /**
     * Top-left of the circle area: both are centred when a frame is shown, and only offsetY is
     * pushed down when just a gift is shown.
     */
    private float offsetX, offsetY;//内容内边距
    private int borderWidth;//边框大小
    private int borderColor;//边框颜色
    private RectF imageRect;
    private RectF borderRect;

    private float borderRadius;//圆角半径
    /**
     * Values 1, 2 and 3 select the rounded-rectangle path; any other value selects the circle
     * path.
     */
    private int type;//样式
    private boolean hasFrame;
    private boolean hasGift;

    public RoundImageView1(Context context) {
        super(context);
        initPaints();
    }

    /**
     * 画圆角矩形图片
     */
    private void drawCornerRects(Canvas canvas) {
        // Builds a mask inside a separate layer: first the rounded shape plus any square corner
        // blocks, then the bitmap drawn with SRC_IN, so only pixels inside the mask remain.
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (null != bitmap && !bitmap.isRecycled()) {
            RectF dst = new RectF();
            dst.set(imageRect);
            // The layer makes SRC_IN combine only with the mask drawn here, not with the border
            // already painted on the canvas beneath it.
            canvas.saveLayer(imageRect, null, Canvas.ALL_SAVE_FLAG);
            //先画圆角矩形框
            canvas.drawRoundRect(imageRect, borderRadius, borderRadius, paint);
            //再画保留直角的角上的矩形块
            if (type == 2) {
                // Type 2 squares off the two right-hand corners, or the two left-hand corners for
                // right-to-left languages; the left blocks start at x 0.
                if (UrlConfig.isRtlLanguage()) {
                    canvas.drawRect(0, 0, borderRadius, borderRadius, paint);
                    canvas.drawRect(0, imageRect.bottom - borderRadius, borderRadius, imageRect.bottom, paint);
                } else {
                    canvas.drawRect(imageRect.right - borderRadius, 0, imageRect.right, borderRadius, paint);
                    canvas.drawRect(imageRect.right - borderRadius, imageRect.bottom - borderRadius, imageRect.right, imageRect.bottom, paint);
                }
            }
            // Type 3 squares off both bottom corners.
            if (type == 3) {
                canvas.drawRect(0, imageRect.bottom - borderRadius, borderRadius, imageRect.bottom, paint);
                canvas.drawRect(imageRect.right - borderRadius, imageRect.bottom - borderRadius, imageRect.right, imageRect.bottom, paint);
            }
            //设置画笔为取交集模式
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, dst, paint);
            // The paint is shared with the circle and overlay drawing, so the transfer mode must
            // be cleared before the next draw.
            paint.setXfermode(null);
            canvas.restore();
        }
    }

    /**
     * 画圆形边框
     */
    private void drawBorderCircle(Canvas canvas, float radius, int color) {
        circlePaint.setColor(color);
        circlePaint.setStrokeWidth(borderWidth);
        canvas.drawCircle(offsetX + radius, offsetY + radius,
                radius, circlePaint);
    }

    /**
     * The paint style stays at its default of fill, so this fills the whole view. The image then
     * goes inside imageRect, inset by borderWidth, which leaves a band of that width visible as
     * the border.
     */
    private void drawBorderRect(Canvas canvas) {
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(borderRect, borderRadius, borderRadius, borderPaint);
    }

    /**
     * drawable转bitmap
     */
    private Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap. Any other drawable is rasterised at its
        // intrinsic size, or at the measured size when the intrinsic size is not positive. The
        // result is null if allocation runs out of memory.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = getMeasuredWidth();
            h = getMeasuredHeight();
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setFilterBitmap(true);
    }

    /**
     * Only rectangle types rebuild the rects. Example: a 100x80 view with borderWidth 3 gives
     * imageRect (3,3,97,77) and borderRect (0,0,100,80).
     */
    private void updateRects() {
        if (type == 1 || type == 2 || type == 3) {
            imageRect = new RectF(0 + borderWidth, 0 + borderWidth, getWidth() - borderWidth,
                    getHeight() - borderWidth);
            borderRect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * 设置头像边框颜色以及粗细
     */
    public void setBorder(float width, int mBorderColor) {

        // A width of 0 returns early and leaves any existing border in place; clearBorder is what
        // removes one.
        if (width == 0) {
            return;
        }
        float density = getContext().getResources().getDisplayMetrics().density;

        // Converts dp to px with rounding: 1.5 dp at density 3 gives 4.5 + 0.5, which truncates to
        // 5.
        borderWidth = (int) (width * density + 0.5f);
        borderColor = mBorderColor;
        updateRects();
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * 画圆形
     */
    public void drawCircleBitmap(Canvas canvas, Bitmap bitmap, float radius) {
        // Centre-crops the source to a square. For example, a 200x300 bitmap gives an offset of 50
        // and a source rect of (0,50,200,250).
        int size = (int) (radius * 2);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect src = new Rect(0, 0, width, height);
        if (height > width) {
            int offset = (height - width) / 2;
            src.set(0, offset, width, offset + width);
        } else if (height < width) {
            int offset = (width - height) / 2;
            src.set(offset, 0, offset + height, height);
        }

        // Starting at offset plus borderWidth keeps this circle concentric with the ring: the ring
        // is centred at offset + radius + borderWidth, because onDraw already reduced radius by
        // borderWidth.
        RectF dst = new RectF(offsetX + borderWidth, offsetY + borderWidth, offsetX + borderWidth + size, offsetY + borderWidth + size);
        canvas.saveLayer(dst, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(dst.centerX(), dst.centerY(), dst.width() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    /**
     * 清除头像边框
     */
    public void clearBorder() {
        borderWidth = 0;
        borderColor = 0;
        updateRects();
        postInvalidate();
    }

    /**
     * 设置头像框
     * 100 -- 男爵
     * 200 -- 子爵
     * 300 -- 伯爵
     * 400 -- 侯爵
     * 500 -- 公爵
     * 600 -- 王
     */
    public void setFrameLevel(boolean isVip, int vipLevel) {
        // Turning the frame off drops the bitmap. A level other than the six listed leaves resId
        // at 0, so any previously decoded frame stays in use.
        hasFrame = isVip;
        if (!hasFrame) {
            frameBitmap = null;
            postInvalidate();
            return;
        }
        frameRect = new Rect();
        int resId = 0;
        switch (vipLevel) {
            case 100:
                resId = R.drawable.frame_nanjue;
                break;
            case 200:
                resId = R.drawable.frame_zijue;
                break;
            case 300:
                resId = R.drawable.frame_bojue;
                break;
            case 400:
                resId = R.drawable.frame_houjue;
                break;
            case 500:
                resId = R.drawable.frame_gongjue;
                break;
            case 600:
                resId = R.drawable.frame_huangdi;
                break;
        }
        if (resId > 0) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), resId);
        }
        postInvalidate();
    }

    /**
     * 设置礼物
     * WinnerPlace.FIRST -- 第一名
     * WinnerPlace.SECOND -- 第二名
     * WinnerPlace.THIRD -- 第三名
     */
    public void setGift(boolean isGift, WinnerPlace winnerPlace) {
        // With NONE nothing is decoded and giftBitmap keeps its earlier value, while hasGift being
        // true still shrinks the content area in onDraw.
        hasGift = isGift;
        if (!hasGift) {
            giftBitmap = null;
            postInvalidate();
            return;
        }
        giftRect = new Rect();
        switch (winnerPlace) {
            case FIRST:
                giftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_send_gift_first);
                break;
            case SECOND:
                giftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_send_gift_second);
                break;
            case THIRD:
                giftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_send_gift_third);
                break;
            case NONE:
                break;
        }
        postInvalidate();
    }

    public enum WinnerPlace {
        FIRST, SECOND, THIRD, NONE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout editor gets plain ImageView drawing; the attribute constructor also skips
        // initPaints in edit mode.
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        // This is an exact class match, so subclasses of NinePatchDrawable are still drawn.
        if (drawable.getClass() == NinePatchDrawable.class) {
            return;
        }
        Bitmap b;
        if (drawable instanceof BitmapDrawable) {
            b = ((BitmapDrawable) drawable).getBitmap();
        } else {
            b = toBitmap(drawable);
        }
        if (null == b) {
            return;
        }
        if (type == 1 || type == 2 || type == 3) {
            // borderRect is still null when no size change happened while a rectangle type was
            // set, because updateRects skips other types.
            if (borderRect == null) {
                updateRects();
            }
            drawBorderRect(canvas);
            drawCornerRects(canvas);
            return;
        }
        contentWidth = getWidth();
        contentHeight = getHeight();
        offsetX = 0;
        offsetY = 0;
        // Example for a 120x120 view: content becomes 100x100. A gift alone sets offsetY to 20,
        // pushing the circle to the bottom; a frame then overrides this to centre it, with offsets
        // of 10 and 10.
        if (hasGift) {// 有别的view盖在上面
            contentWidth = getWidth() * 1.0f / 1.2f;
            contentHeight = getHeight() * 1.0f / 1.2f;
            offsetY = getHeight() - contentHeight;
        }
        if (hasFrame) {// 有别的view盖在上面
            contentWidth = getWidth() * 1.0f / 1.2f;
            contentHeight = getHeight() * 1.0f / 1.2f;
            offsetY = (getHeight() - contentHeight) / 2f;
            offsetX = (getWidth() - contentWidth) / 2f;
        }
        // The radius is half the smaller content side.
        radius = contentWidth < contentHeight ? contentWidth / 2 : contentHeight / 2;
        if (radius <= 0) {
            return;
        }
        // Example: radius 50 with borderWidth 3 leaves an image radius of 47. The ring paint uses
        // the default fill style, so a disc of radius 50 sits under the image and shows a 3 px
        // band.
        if (borderColor != noColor) {
            radius = radius - borderWidth;
            if (radius <= 0) {
                return;
            }
            //画边框
            drawBorderCircle(canvas, radius + borderWidth, borderColor);
        }
        //画圆形
        drawCircleBitmap(canvas, b, radius);
        // The overlays stretch over the whole view after the image, with the gift drawn last and
        // therefore on top of the frame.
        if (frameBitmap != null) {
            frameRect.left = 0;
            frameRect.right = getWidth();
            frameRect.top = 0;
            frameRect.bottom = getHeight();
            canvas.drawBitmap(frameBitmap, null, frameRect, paint);
        }
        if (giftBitmap != null) {
            giftRect.left = 0;
            giftRect.right = getWidth();
            giftRect.top = 0;
            giftRect.bottom = getHeight();
            canvas.drawBitmap(giftBitmap, null, giftRect, paint);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle built by onSaveInstanceState is unpacked, and the keys must match it.
        // Border, frame and gift settings are not restored.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
            type = bundle.getInt("state_type");
            borderRadius = bundle.getFloat("state_border_radius");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable configParcel = super.onSaveInstanceState();
        bundle.putParcelable("state_instance", configParcel);
        bundle.putInt("state_type", type);
        bundle.putFloat("state_border_radius", borderRadius);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Keeps the rectangle-mode rects in step with the new size.
        updateRects();
    }

    public void setBorderRadius(float borderRadius1) {
        // The radius is stored as whole pixels, and the comparison skips invalidation when nothing
        // changes. Because this uses invalidate, it must be called on the UI thread.
        int pixel = ScreenUtil.dpToPx(borderRadius1);
        if (borderRadius != pixel) {
            borderRadius = pixel;
            invalidate();
        }
    }

    /**
     * Places 1 to 3 pick a badge. Any other value passes NONE, which still sets hasGift to true.
     */
    public void setShowWinnerPlace(int place) {
        switch (place) {
            case 1:
                setGift(true, WinnerPlace.FIRST);
                break;
            case 2:
                setGift(true, WinnerPlace.SECOND);
                break;
            case 3:
                setGift(true, WinnerPlace.THIRD);
                break;
            default:
                setGift(true, WinnerPlace.NONE);
                break;
        }
    }

    public RoundImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        initPaints();
        // Attributes are read by index: index 0 is the corner radius (default 10 dp) and index 1
        // is the type (default 0).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView1);
        borderRadius = ta.getDimensionPixelSize(
                0,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                                .getDisplayMetrics()));
        type = ta.getInt(1, 0);
        ta.recycle();
    }

    /**
     * Only 0 and 1 are accepted here and anything else becomes 0, so types 2 and 3 come only from
     * XML or restored state.
     */
    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            if (this.type != 1 && this.type != 0) {
                this.type = 0;
            }
            requestLayout();
        }
    }

}
