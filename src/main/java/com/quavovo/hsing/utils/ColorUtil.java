/*
 * Holds static colour helpers: a per-channel ARGB blend between two colours by a clamped ratio,
 * and text with one coloured span.
 */
package com.quavovo.hsing.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class ColorUtil {
	
	/**
	 * Each channel moves linearly from "from" toward "to" as pro/max, with pro clamped to [0,
	 * max]. For example, pro=5, max=10 and alpha 255→55 gives 255-200*5/10 = 155.
	 */
	public static int blendColor(float pro,float max,int from, int to) {
		//x-(x-y)*a/b
		if (pro>max) pro = max;
		if (pro<0) pro = 0;
		
		int f1 = Color.alpha(from);
		int f2 = Color.red(from);
		int f3 = Color.green(from);
		int f4 = Color.blue(from);
		
		int t1 = Color.alpha(to);
		int t2 = Color.red(to);
		int t3 = Color.green(to);
		int t4 = Color.blue(to);
		
		return Color.argb((int) (f1-(f1-t1)*pro/max),
							(int) (f2-(f2-t2)*pro/max),
							(int) (f3-(f3-t3)*pro/max),
							(int) (f4-(f4-t4)*pro/max));
	}
	
	
	/**
	 * 创建不同颜色变化的文本
	 * @param colorStart（文本变色起始下标）
	 * @param colorEnd（文本变色结束下标）
	 * @param textContent（文本内容）
	 * @param color（文本颜色）
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder createColoredText(int colorStart,int colorEnd, String textContent,int color){
		SpannableStringBuilder style=new SpannableStringBuilder(textContent);  
		style.setSpan(new ForegroundColorSpan(color), colorStart, colorEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// If "#c#" appears anywhere in the text, three characters at colorStart are deleted after
		// the span is set. The span shrinks along with the deleted text.
		if (textContent.contains("#c#")) {
			style.replace(colorStart, colorStart+3, "");
		}
		
		return style;
	}
}
