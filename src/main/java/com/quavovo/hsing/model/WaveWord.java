/*
 * Holds one sustained word on the singing pitch display: start time, duration, level and sentence
 * position from the constructor, plus scores and a draw area set later; wordIndex starts at -1
 * until assigned.
 */
package com.quavovo.hsing.model;

import android.graphics.Rect;

public class WaveWord
{
    public int startTime;
    public int lastTime;
    public int level;
    
    public int position;  // 句首还是句尾
    public int nextStartTime;
    public int score;  // 这个字的分数
    public int addScore;  // 上升动画分数
    
    public int wordIndex;  // 该拉留字在节奏数组中的下标
    public Rect drawRect = null;  // 每个小节需要画的区域
    
    public WaveWord(int start,int last, int l, int p) 
    {
        startTime = start;
        lastTime = last;
        level = l;
        position = p;
        wordIndex = -1;
        drawRect = null;
    }
}
