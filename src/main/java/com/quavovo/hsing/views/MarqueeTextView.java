/*
 * Scrolls a pre-rendered line of text leftwards by one step roughly every 20ms, with highlighted
 * pieces drawn over it at given x offsets. A background thread started on attach moves
 * scrollOffset and posts redraws. onDraw builds a bitmap cache of the text and highlights on first
 * use and afterwards only draws that bitmap at the offset. Detaching clears the thread reference,
 * which ends the loop, and recycles the cache so the next draw rebuilds it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;

public class MarqueeTextView extends View implements Runnable
{
    private String scrollText = "";
    private String text = "";
    private int scrollOffset = 0;
    
    private TextPaint textPaint;
    private TextPaint highlightPaint;
    /**
     * Width of the cache bitmap; also part of the wrap bound in run.
     */
    private float textWidth;
    private float baseline ;
    // The thread that scrolls for the current attach; any other one ends at its next check.
    private volatile Thread scroller;
    /**
     * Offset the scroll jumps back to once the text has fully passed.
     */
    private int resetOffset;
    
    
    public static final int SCROLL_STEP_PX = ScreenUtil.dpToPx(1);
    
    /**
     * Built once from text and highlights; later changes to either show only after it is recycled
     * and rebuilt.
     */
    private Bitmap cache;
    
    public class Highlight
    {
        public float offsetX;
        public String text;
    }
    
    private ArrayList<Highlight> highlights = new ArrayList<Highlight>();
    
    public MarqueeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaints();
        
    }

    private void initPaints()
    {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.light_color));
        textPaint.setTextSize(ScreenUtil.dpToPx(11.3f));
        
        highlightPaint = new TextPaint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(getResources().getColor(R.color.avatar_gold_yellow));
        highlightPaint.setTextSize(ScreenUtil.dpToPx(11.3f));
        
        new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // scroller must be set before start, or the new thread would exit at once.
        scroller = new Thread(this);
        scroller.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
         
        scroller = null;
        if(cache != null && !cache.isRecycled()){   
            cache.recycle();
            cache=null;   
        }  
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn, and no cache is made, while the view is hidden or the text is empty.
        if(getVisibility() != View.VISIBLE || TextUtils.isEmpty(text)) return;
        if(cache == null)
        {
            cache = Bitmap.createBitmap((int)textWidth, getHeight(), Bitmap.Config.ARGB_8888);
            
           Canvas c = new Canvas(cache);
           c.drawText(text, 0, text.length(), 0, baseline, textPaint);
            for(Highlight l : highlights)
            {
                c.drawText(l.text, 0, l.text.length(), l.offsetX, baseline, highlightPaint);
            }
        }
        
        // The offset goes negative while scrolling, so the bitmap slides left past the view's
        // edge.
        canvas.drawBitmap(cache, scrollOffset, 0, textPaint);
    }

    @Override
    public void run()
    {
        while(scroller == Thread.currentThread())
        {
            long time = System.currentTimeMillis();
            // Each pass moves one step left, e.g. 3px per pass where 1dp is 3px.
            scrollOffset -= SCROLL_STEP_PX;
            
            // When the offset lands within half a step of 0, the redraw is posted without the wrap
            // check or the 20ms wait.
            if(scrollOffset >= (-SCROLL_STEP_PX/2  ) && scrollOffset <= (SCROLL_STEP_PX / 2))
            {
                try { Thread.sleep(0);   } catch (Exception e) {e.printStackTrace(); }
                postInvalidate();
                continue;
            }
           
            // Wraps once the offset passes minus the bitmap width plus scrollText's width. For
            // example, with textWidth 300 and scrollText measuring 50, that happens at -351.
            if(scrollOffset < -textWidth - textPaint.measureText(scrollText, 0, scrollText.length()))
            {
                scrollOffset = resetOffset;
            }
            time = System.currentTimeMillis() - time;
            // Sleeps for the rest of a 20ms frame, so the step rate stays near 50 per second
            // whatever the loop costs.
            try { Thread.sleep(20 - time);   } catch (Exception e) {e.printStackTrace(); }
            postInvalidate();
        }
        // Leaves offset 0 for the next start, unless a newer thread is already scrolling.
        if(scroller == null) scrollOffset = 0;
    }
    
}
