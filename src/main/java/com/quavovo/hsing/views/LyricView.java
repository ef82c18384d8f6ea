/*
 * Draws lyrics through a LyricView2 drawer and lets the user drag them to seek playback. Size
 * flows from layout and measure into updateDrawerSize, and onDraw hands the canvas to the drawer.
 * A drag moves the drawer's scroll offset; on release, the AudioConfig listener is asked to seek
 * to the chosen line's begin time, given the AudioSource's current time. Dragging needs
 * setListeners first; without a listener, or while the drawer's highlight is inactive, touches get
 * default handling.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.ReportUtil;

import app.audio.decode.AudioConfig;
import app.audio.decode.AudioSource;

public class LyricView extends View
{    
    protected LyricView2 drawer = null;
    private AudioConfig listener;
    private AudioSource timeSource;

    public LyricView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // No drawer is made in the layout editor, so onDraw, onMeasure and the size update do
        // nothing there.
        if(isInEditMode()) return;
        drawer = new LyricView2(context);
        drawer.setDefaultTextSizes();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a real width, then removes itself after the first successful size
                // update; later resizes reach the drawer through onMeasure.
                if (getWidth() == 0) return;
                if (updateDrawerSize())
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
    }

    public void release(){
        if (drawer != null)
            drawer.release();
    }

    protected boolean updateDrawerSize() {
        if (drawer != null) {
            int width = getWidth();
            int height = getHeight();
            drawer.setViewBounds(new Rect(0,0,width,height));
            drawer.setViewWidth(width);
            drawer.setViewHeight(height);
            return true;
        }
        return false;
    }

    public void setListeners(AudioConfig listener, AudioSource timeSource)
    {
        this.listener = listener;
        this.timeSource = timeSource;
    }

    public void setLyricRange(int prevLineCount, int nextLineCount) {
        drawer.setLyricRange(prevLineCount, nextLineCount);
    }

    public LyricView2 getDrawer()
    {
        return drawer;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if( (drawer != null)) drawer.draw(canvas);
    }

 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if( (drawer != null) && getWidth() != 0) {
            updateDrawerSize();
        }
    }
    
    /**
     * Drag state: the last raw Y, plus the line and offset from before the drag, which come back
     * if the seek is refused.
     */
    private int lastTouchY;
    private int savedLine;

    private float savedOffset;

    /**
     * restartCount as of the last progress report; the event is sent again only after restartCount
     * has changed.
     */
    private int lastPassState;
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        if(listener ==null || !drawer.isHighlightActive()) return super.onTouchEvent(event);
        final int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            listener.onSeekStart();
            drawer.setDragging(true);
            // Raw screen coordinates keep the move deltas independent of where the view sits.
            lastTouchY = (int)event.getRawY();
            savedLine = drawer.getCurrentLine();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: 
            drawer.setDragging(false);
            final int line = drawer.getCurrentLine();
            // A release on a line outside the lyric list seeks nothing and leaves the dragged
            // offset where it is.
            if( ( (line >= 0)) && (line < drawer.getLyrics().size()))
            {
                LyricObject lo = drawer.getLyrics().get(line);
                int index = line;
                // a continuation part seeks to the start of its line
                if(lo.mIsPart)
                {
                    index --;
                    lo = drawer.getLyrics().get(index);
                }
                listener.onSeekEnd();
                // On true, a countdown starts from the seek line at its begin time. On false, the
                // line and offset saved at drag start are restored.
                if(listener.seekTo(lo.begintime, timeSource.getCurrentTime()))
                {
                    drawer.startCountdown(index, lo.begintime);
                    if(lastPassState != KMusicActivity.restartCount){
                        ReportUtil.reportEvent("record_audio_pass_progress", "");
                        lastPassState = KMusicActivity.restartCount;
                    }
                }           
                else
                {
                    drawer.setCurrentLine(savedLine);
                    drawer.setScrollOffset(savedOffset);
                }
                // Resetting to 0 re-arms the first-move capture in ACTION_MOVE.
                savedOffset = 0;
                
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int delta = (int)(event.getRawY() - lastTouchY);
            lastTouchY = (int)event.getRawY();
            // 0 marks "not yet saved", so the first move of a drag records the offset from before
            // any change.
            if(savedOffset == 0) savedOffset = drawer.getScrollOffset();
            drawer.setScrollOffset(drawer.getScrollOffset() + delta);
            break;
            
        }
        // Each handled event redraws and returns true, so the view keeps receiving the rest of the
        // gesture.
        invalidate();
        
        return true;
    }

    public void setShowLines(int height) {
        drawer.setVisibleLines(height);
    }
}
