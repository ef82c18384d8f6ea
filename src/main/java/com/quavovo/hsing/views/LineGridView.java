/*
 * A GridView that draws divider lines over its visible children after they are drawn. It finds the
 * column count from the first child's width. For each child it decides, from the child's index,
 * whether to draw a right edge, a bottom edge or both.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;

public class LineGridView extends GridView {
    private int selectorColor = -1;

    public LineGridView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // For example, a width of 1080 px with 360 px cells gives 3 columns.
        int columnCount = getWidth() / child.getWidth(); // 列数

        int neighborCount = getChildCount(); // 该组件所含有的数据个数
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtil.dpToPx(0.5f));
        paint.setColor(selectorColor == -1 ? getContext().getResources().getColor(R.color.color_f2f2f2) : selectorColor);
        for (int i = 0; i < neighborCount; ++i) {
            View view = getChildAt(i);

            // The column test comes first, so a cell in the last column gets only a bottom line,
            // even in the last row.
            if ((i + 1) % columnCount == 0) {// 该组件的最右边
                canvas.drawLine(view.getLeft(),
                        view.getBottom(), view.getRight(), view.getBottom(),
                        paint);
            } else if ((i + 1) > (neighborCount - (neighborCount % columnCount))) {
                canvas.drawLine(view.getRight(), view.getTop(), view.getRight(),
                        view.getBottom(), paint);
            } else {// 该组件的中间行列
                canvas.drawLine(view.getRight(), view.getTop(), view.getRight(),
                        view.getBottom(), paint);
                canvas.drawLine(view.getLeft(),
                        view.getBottom(), view.getRight(), view.getBottom(),
                        paint);
            }
        }
    }

    /**
     * Any value other than -1 replaces the default divider colour. Passing -1 brings the default
     * back.
     */
    public void setSelectorColor(int color) {
        selectorColor = color;
    }
}
