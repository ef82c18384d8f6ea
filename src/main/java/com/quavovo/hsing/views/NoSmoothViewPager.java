/*
 * Switching with setCurrentItem(int) jumps straight to the target page without a scroll animation;
 * only this method is overridden.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 无动画切换的viewpager
 */
public class NoSmoothViewPager extends ViewPagerFixed
{

	public NoSmoothViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** 
     * 切换页面时不使用滚动动画
     */  
    @Override  
    public void setCurrentItem(int item) {  
        super.setCurrentItem(item, false);
    }
}
