/*
 * Draws a CardView whose four corners each get their own radius, read from XML attributes. Before
 * the card draws itself, the canvas is clipped to a rounded path built from those radii. The
 * card's own radius is set to 0, so only this clip rounds the corners.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.valtemex.hsing.R;

public class RadiusCardView extends CardView {
    private final Path clipPath = new Path();
    float[] cornerRadii;
    Rect drawingRect = new Rect();
    RectF drawingRectF = new RectF(drawingRect);

    public RadiusCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialCardViewStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getDrawingRect(drawingRect);
        drawingRectF.set(drawingRect.left, drawingRect.top,
                drawingRect.right, drawingRect.bottom);
        clipPath.reset();
        // cornerRadii holds x,y pairs clockwise from top-left, the layout addRoundRect expects.
        // The path is reset and reused on every draw, so it follows size changes without a new
        // allocation.
        clipPath.addRoundRect(drawingRectF, cornerRadii, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    public RadiusCardView(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(0f);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadiusCardView);
        // An unset corner attribute yields 0, which leaves that corner square.
        float topLeftRadius = a.getDimension(2, 0);
        float topRightRadius = a.getDimension(3, 0);
        float bottomRightRadius = a.getDimension(1, 0);
        float bottomLeftRadius = a.getDimension(0, 0);
        a.recycle();

        cornerRadii = new float[]{topLeftRadius,topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius};

        // A ColorDrawable made with no argument is transparent, and it replaces the card's default
        // background.
        setBackground(new ColorDrawable());
    }
}
