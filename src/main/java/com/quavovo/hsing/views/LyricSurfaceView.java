/*
 * Hosts a LyricView2 drawer on a transparent SurfaceView and keeps the drawer's bounds matched to
 * the view's size; callers paint through getDrawer(). The view starts invisible and its surface
 * callbacks are empty, so showing and painting the surface are left to whoever holds the drawer.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

public class LyricSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    private LyricView2 drawer = null;
    private SurfaceHolder holder = null;

    public LyricSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public void init(Context context)
    {
        setVisibility(View.INVISIBLE);
        drawer = new LyricView2(context);

        holder = this.getHolder();
        holder.addCallback(this);

        // A transparent pixel format lets content behind the surface show through areas left
        // unpainted.
        holder.setFormat(PixelFormat.TRANSPARENT);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(drawer != null)
                {
                     // This runs on every layout pass, so the bounds follow each resize.
                     drawer.setViewBounds(new Rect(0,0,getWidth(),getHeight()));
                }
            }
        });
    }

    public LyricView2 getDrawer()
    {
        return drawer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if( (drawer == null)) return;
        // A line text size of 0 means defaults were never set. Only then are the measured sizes
        // passed in, so later measures keep the sizes already chosen.
        if(drawer.getLineTextSize() == 0.0f)
        {
            drawer.setViewWidth(MeasureSpec.getSize(widthMeasureSpec));
            drawer.setViewHeight(MeasureSpec.getSize(heightMeasureSpec));
            
            drawer.setDefaultTextSizes();
             
        }
    }
}
