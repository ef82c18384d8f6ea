package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavovo.hsing.utils.ScreenUtil;

/**
 * Draws the image normally, then strokes a rounded rectangle inset 1px from the canvas clip bounds
 * with 4dp corners. The color comes from the XML attribute BorderColor in a custom namespace.
 */
public class BorderImageView extends ImageView {
    private int borderColor;
    private Paint paint;
    private String borderNamespace = "http://shadow.com";

    /**
     * xml中创建时调用此接口
     */
    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute must be present and hold a string Color.parseColor accepts, such as
        // #RRGGBB; otherwise the constructor throws.
        String color = attrs.getAttributeValue("http://shadow.com", "BorderColor");
        borderColor = Color.parseColor(color);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect originR = canvas.getClipBounds();
        int paddingBorder = 1;
        // The 1px inset keeps the stroke from being clipped at the view's edges.
        Rect r = new Rect(originR.left + paddingBorder, originR.top + paddingBorder, originR.right - paddingBorder,
                originR.bottom - paddingBorder);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        float rx = 4;
        float ry = 4;
        canvas.drawRoundRect(new RectF(r), ScreenUtil.dpToPx(rx), ScreenUtil.dpToPx(ry), paint);
    }
}
