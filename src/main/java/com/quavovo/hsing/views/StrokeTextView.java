/*
 * Paints an outline by drawing a second text view, with a stroke style, under its own text. Each
 * measure pass copies this view's text into the inner view and measures it with the same specs,
 * onLayout gives it the same bounds, and onDraw draws it before the fill. While the truncated flag
 * is false, onMeasure first shortens the text to the content width and then sets the flag.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.hsing.utils.ScreenUtil;

/**
 * Draws an outlined copy of its text behind the normal fill. The text is shortened with "..." once
 * to fit the measured content width.
 */
public class StrokeTextView extends DrawableCenterTextView {

	private TextView innerTextView = null;
    private boolean truncated = false;


    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int res) {
        super(context, attrs, res);
        // Built from the same attribute set and style argument as this view.
        innerTextView = new HSingTextXView(context, attrs, res);
        applyStrokeStyle();
    }

    /**
     * Only the inner copy's paint switches to STROKE with a 1dp width; this view keeps its own
     * paint, which draws the fill.
     */
    public void applyStrokeStyle() {
        innerTextView.setGravity(getGravity());
        TextPaint textPaint = innerTextView.getPaint();
        // 描边宽度
        textPaint.setStrokeWidth(ScreenUtil.dpToPx(1.0F));
        // 描边种类
        textPaint.setStyle(Paint.Style.STROKE);

    }

    public void setStrokeTextSize(int unit, float size) {
        innerTextView.setTextSize(unit, size);
    }

    public void setStrokeColor(int strokeColor) {
        innerTextView.setTextColor(strokeColor);
    }

    public void setStrokeWidth(int width) {
        innerTextView.getPaint().setStrokeWidth(width);
    }

    /**
     * true skips the shortening in onMeasure; false lets the next measure pass shorten the current
     * text again.
     */
    public void setChecked(boolean checked) {
        truncated = checked;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        innerTextView.setLayoutParams(params);
        innerTextView.setGravity(getGravity());
        
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The inner view has no parent, so it is laid out by hand with the bounds given to this
        // view.
        innerTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn first, so the fill from super.onDraw covers the inner half of the stroke.
        innerTextView.draw(canvas);
        super.onDraw(canvas);
    }
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if(!truncated){
          String temp = getText().toString();
          int viewWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
          if (!TextUtils.isEmpty(temp) && viewWidth != 0) {
              boolean putDot = false;
              float widthAfterTruncated = getPaint().measureText(temp);

              // Each pass drops three characters and measures the rest with the dots added.
              // Example: a 10 character text that is too wide is measured as 7 characters plus the
              // dots, then 4 plus the dots, until it fits.
              while (widthAfterTruncated > viewWidth) {
                  try {
                      temp = temp.substring(0, temp.length() - 3);
                      widthAfterTruncated = getPaint().measureText(temp + "...");
                      putDot = true;
                  }catch (StringIndexOutOfBoundsException e){
                      e.printStackTrace();
                      putDot = false;
                      break;
                  }
              }

              if (putDot) {
                  temp += "...";
              }
              // setText requests another layout; the flag set next keeps that measure pass from
              // shortening the result again.
              setText(temp);
              truncated = true;
          }
      }

      CharSequence text = innerTextView.getText();
      // Updates the outline copy only when its text differs, then redraws so the stroke matches
      // the new text.
      if (text == null || !text.equals(getText())) {
          innerTextView.setText(getText());
          postInvalidate();
      }
      innerTextView.measure(widthMeasureSpec, heightMeasureSpec);
  }
}
