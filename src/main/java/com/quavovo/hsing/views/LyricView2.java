/*
 * Draws karaoke lyrics onto a Canvas that the host hands to draw(), in one of three modes: a
 * scrolling list with a per-word highlight sweep, a fixed two-line display, or an alternating
 * two-row layout. The load methods fill the lyrics list through LyricUtil. On each frame draw()
 * reads the playback time from the TimeSource, and findCurrentLine picks the current line and word
 * and measures word widths. The drawing method then paints the line and composites a highlight
 * rectangle over its glyphs. Fields such as currentLine, currentWordIndex, wordProgressStep and
 * scrollOffset carry state between frames. draw() does nothing until setViewBounds has been
 * called, and the view size and text sizes should be set first.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.LyricWord;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.LyricUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Not a View itself: the owner passes its Canvas to draw() and forwards size, time source and drag
 * state through the setters.
 */
public class LyricView2 {
    /**
     * applyDefaultTextSizes assigns this to lineTextSize, the size of the non-current lines, while
     * DEFAULT_OTHER_TEXT_SIZE goes to currentTextSize.
     */
    public static final float DEFAULT_CURRENT_TEXT_SIZE = ScreenUtil
            .dpToPx(21.33F);
    public static final float DEFAULT_OTHER_TEXT_SIZE = ScreenUtil
            .dpToPx(24.67F);
    public static final float DEFAULT_HIGHLIGHT_TEXT_SIZE = ScreenUtil
            .dpToPx(24);

    /**
     * Polled once per frame by scrollToCurrentTime or updateCurrentLine; the value is the playback
     * position in milliseconds.
     */
    public interface TimeSource {
        public long getMillisecond();
    }

    /**
     * Placeholder text of the countdown line built by createCountdownLyric; the draw methods
     * compare against it with equals to switch to dotsTextSize, and applyAccompanyMarks lifts it
     * out of the list while marking.
     */
    private static final String DEFAULT_COUNT_LYRIC = "  \u25cf    \u25cf    \u25cf  ";

    private boolean fadeEnabled;// 是否渐变
    private LinearGradient fadeShader;
    /**
     * findCurrentLine keeps currentLine at countdownIndex - 1 or later while counting down, and
     * the countdown ends when the line reaches this index.
     */
    private int countdownIndex;// 倒计时时下一个索引
    private long countdownStartTime;// 倒计时结束时间
    /**
     * Computed as (countdownStartTime - position) / 1000; drawWordLyrics picks a shorter
     * placeholder as it falls below 2 and 1.
     */
    private float countdownSeconds = 0.0f;// 倒计时剩余秒数
    private boolean isCountingDown;// 是否处于倒计时
    private boolean countdownFinished;// 倒计时是否完成
    private boolean shadowDisabled;// 是否禁止阴影

    /**
     * Replaced wholesale by each load method, so a reference obtained earlier through getLyrics
     * may no longer be the list being drawn.
     */
    public List<LyricObject> lyrics = null;
    /**
     * The row pitch everywhere is lineTextSize + lineSpacing, so line i has its baseline at
     * scrollOffset + pitch * i.
     */
    public int lineSpacing = ScreenUtil.dpToPx(16);// 默认行间距
    /**
     * Lines with mIsPart are drawn this many pixels higher than their row position.
     */
    public int partOffset = ScreenUtil.dpToPx(10);// 副歌偏移距离
    private Rect viewBounds = null;// 视图边界
    private Context context;
    private Bitmap cacheBitmap;
    private Paint dimPaint = new Paint();// 暗色画笔
    private Paint highlightPaint = new Paint();// 高亮画笔
    /**
     * With SRC_ATOP a filled rectangle only recolors pixels already drawn in the layer, so it
     * tints the glyphs up to its right edge and leaves the background empty.
     */
    private PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    private boolean isDragging;// 是否拖动歌词
    private int viewWidth;// view宽
    private int viewHeight;// view高
    private int songId;
    private RectF highlightRect = new RectF();// 高亮映射到当前歌词的范围矩形
    private RectF clipRect = new RectF();// 绘制一行的剪裁矩形
    private float scrollOffset;// 歌词y偏移
    /**
     * Stays 0 until scrollToCurrentTime captures it after scrolling settles; drag mode draws its
     * guide line here and picks currentLine from it.
     */
    private float highlightY;// 拖动时高亮线的y坐标
    private int currentLine = 0;// 当前行
    private float lineTextSize = 0.0f;// 其他行文字大小
    private float currentTextSize = 0.0f;// 当前行文字
    private int dotsTextSize = ScreenUtil.dpToPx(12);// ...占位大小
    private int highlightColor;// 高亮颜色
    private float centerX;// 居中变量
    private int currentWordIndex = 0;// 当前逐字索引
    /**
     * Left x of the current line's text, centered as (viewWidth - textWidth) / 2; findCurrentLine
     * sets it and the sweep starts from it.
     */
    private float lineStartX = 0.0f;// 歌词行开始X坐标
    private long lastWordIndex = 0;// 上一歌词逐字
    private long lastLineIndex = 0;// 上一歌词逐行
    /**
     * Frames elapsed in the current word; the sweep treats each frame as 50 ms of the word's
     * lineTime.
     */
    private int wordProgressStep = 0;// 歌词逐字进度帧
    private long lastTime = 0;// 上一播放时间
    private TimeSource timeSource;// 时间源
    private boolean isWordMode = true;// 是否歌词逐字
    private boolean isAltLayout = false;// 是否替代布局
    private boolean scrollingDown;// 是否向下滚动
    /**
     * Only values above 1 are used: the default 2 targets half the view height, while 1 or below
     * makes getScrollDelta target lineTextSize + 1dp.
     */
    private float visibleRatio = 2f;// 当前行目标位置 = view高 / 该值
    /**
     * Integer.MAX_VALUE means no limit on lines drawn above or below; 0 hides that side.
     */
    private int prevLineCount = Integer.MAX_VALUE;// 上方显示行数
    private int nextLineCount = Integer.MAX_VALUE;// 下方显示行数
    /**
     * Fixed baselines read only by drawSimpleLyrics; applyCompactTextSizes moves them.
     */
    private int currentLineY = ScreenUtil.dpToPx(20);
    private int nextLineY = ScreenUtil.dpToPx(45);

    // 上一次有效的歌词行、字和字列
    private LyricObject lastLyricObject;
    /**
     * Fallbacks used by the draw methods when the list holds null at currentLine, or the line has
     * no word list.
     */
    private LyricWord lastWord;
    private ArrayList<LyricWord> lastWordList;

    public LyricView2(Context context) {
        init(context);
    }

    /**
     * Advances the scroll and countdown from the playback clock; runs each frame in word mode
     * unless the user is dragging.
     */
    private void scrollToCurrentTime() {

        if (timeSource != null) {

            long position = timeSource.getMillisecond();
            // While counting down, the position is held no earlier than 4 s before the countdown
            // start; with a start of 10000 and a position of 5000 it becomes 6000, giving 4.0 s
            // left.
            if (isCountingDown && position < countdownStartTime - 4000) {
                position = countdownStartTime - 4000;
            }

            // 计算倒计秒数
            if (countdownStartTime - position >= 0) {
                // For example a start of 10000 and a position of 7500 gives 2.5 s, which shows the
                // full placeholder.
                countdownSeconds = (countdownStartTime - position) / 1000.0f;
                if (countdownSeconds <= 0) {
                    countdownSeconds = 0.0f;
                }
            } else if (countdownSeconds != 0.0f) {
                countdownSeconds = 0.0f;
            }

            // 当前行滚动
            float scrollDelta = getScrollDelta();
            // highlightY is captured once, on the first frame where the remaining scroll step is
            // under 1 px and some scrolling has already happened.
            if (highlightY == 0 && scrollDelta < 1
                    && scrollOffset != 0.0f) {
                highlightY = scrollOffset + lineSpacing / 2;
            }

            setScrollOffset(scrollOffset - scrollDelta);

            // Looking up 350 ms early moves to a line slightly before its begin time.
            int nextIndex = findCurrentLine(position - 350);

            // Flagged while the found line is still before countdownIndex (or is 0); only after
            // that does reaching countdownIndex exactly end the countdown.
            if (isCountingDown && (nextIndex == 0 || nextIndex < countdownIndex)) {
                countdownFinished = true;
            }
            if (countdownFinished && nextIndex == countdownIndex) {
                isCountingDown = false;
            }
        }
    }

    /**
     * 根据实时时间，获取当前歌词的index
     */
    private void updateCurrentLine() {
        // Same line and word lookup as scrollToCurrentTime, without scrolling or countdown
        // handling; used by the alternating layout.
        if (timeSource != null) {
            long position = timeSource.getMillisecond();
            findCurrentLine(position - 350);
        }
    }

    /**
     * 非逐字模式：绘制当前行和下一行
     */
    private void drawSimpleLyrics(Canvas canvas) {
        // Draws at the fixed currentLineY and nextLineY, without scrolling or a sweep.
        if (this.currentLine >= lyrics.size()) return;
        LyricObject lyricObject = lyrics.get(this.currentLine);
        if (lyricObject == null) {
            lyricObject = lastLyricObject;
        } else {
            lastLyricObject = lyricObject;
        }
        if (lyricObject == null) return;

        int offsetY = this.currentLineY;

        // The placeholder line uses the dim paint at dotsTextSize; real lines use the highlight
        // paint at whatever size it already has.
        if (DEFAULT_COUNT_LYRIC.equals(lyricObject.lrc)) {
            dimPaint.setTextSize(dotsTextSize);
            canvas.drawText(lyricObject.lrc, centerX, offsetY, dimPaint);
        } else {
            canvas.drawText(lyricObject.lrc, centerX, offsetY, highlightPaint);
        }

        // The next line is drawn only if nextLineCount is nonzero and a next line exists.
        if (this.nextLineCount != 0
                && this.currentLine + 1 < lyrics.size()) {
            LyricObject temp = lyrics.get(this.currentLine + 1);
            offsetY = this.nextLineY;
            dimPaint.setTextSize(lineTextSize);
            canvas.drawText(temp.lrc, centerX, offsetY, dimPaint);
        }

    }

    /**
     * 根据当前行，获取歌词并绘制到当前画布
     * 逐字显示歌词（有字亮，无字暗）
     */
    private void drawWordLyrics(Canvas canvas) {
        if (this.currentLine >= lyrics.size()) return;
        // The whole frame goes into an offscreen layer so the DST_IN fade at the end masks every
        // line drawn before restoreToCount composites it.
        int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        LyricObject lyricObject = lyrics.get(this.currentLine);// 获取字幕
        if (lyricObject == null) {
            lyricObject = lastLyricObject;
        } else {
            lastLyricObject = lyricObject;
        }
        if (lyricObject == null) {
            canvas.restoreToCount(saveCount);
            return;
        }
        // Word choice: an index past the end is pulled back to the last word, an empty list gets a
        // blank zero-length word, and a null list leaves word null so lastWord is used.
        ArrayList<LyricWord> wordList = lyricObject.wordList;// 获取字列
        LyricWord word = null;
        if (wordList == null) {
            currentWordIndex = 0;
        } else if (currentWordIndex >= wordList.size() || currentWordIndex < 0) {
            if (wordList.size() == 0) {
                currentWordIndex = 0;
                word = new LyricWord("", 0);// 获取字
            } else {
                currentWordIndex = wordList.size() - 1;
                word = wordList.get(currentWordIndex);// 获取字
            }
        } else {
            if (wordList.size() == 0) return;

            if (wordList.size() <= currentWordIndex) {
                return;
            }

            word = wordList.get(currentWordIndex);// 获取字
        }

        if (word == null) {
            word = lastWord;
        } else {
            lastWord = word;
        }
        if (wordList == null) {
            wordList = lastWordList;
        } else {
            lastWordList = wordList;
        }

        // Drag mode: draws a red guide at highlightY and every line in plain white without a
        // sweep, and chooses currentLine from the line that sits at the guide.
        if (isDragging) {
            // 画高亮刷子
            highlightPaint.setColor(context.getResources().getColor(
                    R.color.red));
            canvas.drawLine(0, highlightY, ScreenUtil.getScreenWidth(),
                    highlightY + ScreenUtil.dpToPx(1), highlightPaint);
            int nowLine = this.currentLine;
            lyricObject = lyrics.get(nowLine);
            float offsetY = this.scrollOffset
                    + (lineTextSize + lineSpacing) * this.currentLine;
            if (lyricObject.mIsPart) {
                offsetY -= this.partOffset;
            }
            dimPaint.setColor(Color.WHITE);
            dimPaint.setAlpha(255);
            if (DEFAULT_COUNT_LYRIC.equals(lyricObject.lrc)) {
                dimPaint.setTextSize(dotsTextSize);
            } else {
                dimPaint.setTextSize(lineTextSize);
            }
            canvas.drawText(lyricObject.lrc, centerX, offsetY, dimPaint);

            // 以前的数据需要显示
            int preIndent = 0;
            boolean lastLineIsPart = lyricObject.mIsPart;
            // Walks upward until prevLineCount lines are drawn or a line's row is above the top
            // edge (negative y).
            for (int i = nowLine - 1; i >= 0; i--) {
                preIndent++;
                if (preIndent > prevLineCount) {
                    break;
                }
                LyricObject temp = lyrics.get(i);
                if (this.scrollOffset
                        + (lineTextSize + lineSpacing) * i < 0) {
                    break;
                }
                dimPaint.setColor(Color.WHITE);
                // A part line directly above the current one is drawn fully opaque; the others use
                // alpha 77.
                if (i == nowLine - 1 && lastLineIsPart) {
                    dimPaint.setAlpha(255);
                } else {
                    dimPaint.setAlpha(77);
                }
                offsetY = this.scrollOffset + (lineTextSize + lineSpacing) * i;
                if (temp.mIsPart) {
                    offsetY -= this.partOffset;
                }

                // 寻找currentLine
                if (scrollingDown && offsetY + lineSpacing / 2 >= highlightY) {
                    this.currentLine = i;
                }

                if (DEFAULT_COUNT_LYRIC.equals(temp.lrc)) {
                    dimPaint.setTextSize(dotsTextSize);
                } else {
                    dimPaint.setTextSize(lineTextSize);
                }
                canvas.drawText(temp.lrc, centerX, offsetY, dimPaint);
            }
            // 下边
            preIndent = 0;
            for (int i = nowLine + 1; i < lyrics.size(); i++) {
                preIndent++;
                if (preIndent > nextLineCount) {
                    break;
                }
                LyricObject temp = lyrics.get(i);
                dimPaint.setColor(Color.WHITE);
                if (i == nowLine + 1 && temp.mIsPart) {
                    dimPaint.setAlpha(255);
                } else {
                    dimPaint.setAlpha(77);
                }
                dimPaint.setTextSize(lineTextSize);
                offsetY = this.scrollOffset + (lineTextSize + lineSpacing) * i;
                if (temp.mIsPart) {
                    offsetY -= this.partOffset;
                }
                // 寻找currentLine
                if (!scrollingDown
                        && offsetY - lineTextSize - lineSpacing / 2 < highlightY) {
                    this.currentLine = i;
                }
                canvas.drawText(temp.lrc, centerX, offsetY, dimPaint);
            }
            canvas.restoreToCount(saveCount);
            return;
        }

        if (!isCountingDown) {
            /* 绘制当前行 */
            highlightPaint.setColor(Color.WHITE);
            highlightPaint.setAlpha(204);
            int textWidth = (int) highlightPaint.measureText(lyricObject.lrc);// 获取文字宽度
            int textHeight = (int) (highlightPaint.descent() - highlightPaint
                    .ascent());

            float offsetY = this.scrollOffset
                    + (lineTextSize + lineSpacing) * this.currentLine;
            if (lyricObject.mIsPart) {
                offsetY -= this.partOffset;
            }
            // With both counts 0 only the current line is shown, pinned 20dp from the top instead
            // of at its scrolled row.
            if (nextLineCount == 0 && prevLineCount == 0) {
                offsetY = ScreenUtil.dpToPx(20);
            }
            clipRect.left = 0;
            clipRect.right = viewWidth;

            // Layer spans the text height plus 20dp above and below, so the SRC_ATOP rectangle can
            // only tint this line's glyphs.
            clipRect.top = offsetY - textHeight - ScreenUtil.dpToPx(20);
            clipRect.bottom = clipRect.top + textHeight + ScreenUtil.dpToPx(20)
                    * 2;
            int saveCount2 = canvas.saveLayer(clipRect, null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // setColor replaces the alpha as well, so the 204 set above is overwritten by whatever
            // color applyLyricColor picks.
            applyLyricColor(highlightPaint, lyricObject);
            if (DEFAULT_COUNT_LYRIC.equals(lyricObject.lrc)) {
                highlightPaint.setTextSize(dotsTextSize);
            } else {
                highlightPaint.setTextSize(currentTextSize);
            }
            canvas.drawText(lyricObject.lrc, centerX, offsetY, highlightPaint);// 绘制当前行歌词
            // The sweep restarts when the word index moved back to 0, moved on by exactly one, or
            // the line has one word; after a larger jump lastWordIndex is not updated.
            if (currentWordIndex != lastWordIndex // 对字幕逐字
                    && (currentWordIndex == 0
                    || currentWordIndex - lastWordIndex == 1 || wordList
                    .size() == 1)) {
                wordProgressStep = 1;// 重新设置step
                lastWordIndex = this.currentWordIndex;
            }
            // Entering a new line restarts both the word index and the sweep.
            if (lastLineIndex != this.currentLine) {// 对字幕逐行
                lastLineIndex = this.currentLine;
                this.currentWordIndex = 0;
                wordProgressStep = 0;// 重新设置step
            }
            // Caps the sweep at the word's duration: with lineTime 500 a step of 11 gives 550 >
            // 500 and drops back to 10, so the sweep stops at the word's end.
            if (wordProgressStep * 50 > word.lineTime) {// 如果以播放
                wordProgressStep = wordProgressStep - 1;// 防止无限自增
            }
            // For lineTime 500 and txtLength 60 px: 500 / 50 = 10 steps, so step = 6 px per frame
            // and the word fills in 10 frames.
            float offsetPerStep = (float) word.lineTime / 50;// 每步对应的时间
            float step = (float) word.txtLength / offsetPerStep;// 文字宽/50
            float offset = 0;
            // Adds the measured widths of all words before the current one, which are fully
            // highlighted.
            for (int i = 0; i < this.currentWordIndex; i++) {
                if (i < wordList.size()) {
                    offset += wordList.get(i).txtLength;
                }
            }

            // For example lineStartX 100, earlier words 40 and 50 px wide, and a 6 px step at
            // frame 5 give a right edge of 100 + 90 + 30 = 220.
            offset = lineStartX + offset + step * wordProgressStep;// 重新计算距离
            // Lines flagged mIsAllLine by LyricUtil.setAllLineFlags are tinted across the full
            // width at once.
            float right = lyricObject.mIsAllLine ? viewWidth : offset;
            highlightRect.right = right;
            highlightRect.left = 0;
            highlightRect.top = offsetY - textHeight
                    - ScreenUtil.dpToPx(4);
            highlightRect.bottom = offsetY + ScreenUtil.dpToPx(7);
            // 用来控制高亮部分
            // 1.highlightPaint
            // 2.srcAtopMode
            // 3.highlightRect
            // 4.highlightPain.color
            highlightPaint.setXfermode(srcAtopMode);
            highlightPaint.setColor(highlightColor);// 设置画笔颜色
            canvas.drawRect(highlightRect, highlightPaint);// 比较上下mode
            highlightPaint.setXfermode(null);// 交叉处变回原色
            canvas.restoreToCount(saveCount2);
        } else {
            highlightPaint.setColor(Color.WHITE);
            float offsetY = this.scrollOffset
                    + (lineTextSize + lineSpacing) * this.currentLine;
            // More than 2 s left shows the full placeholder, more than 1 s the shorter one, and
            // otherwise the shortest; 1.5 s picks the middle string.
            String lrc = countdownSeconds > 2 ? DEFAULT_COUNT_LYRIC
                    : (countdownSeconds > 1 ? "  \u25cf    \u25cf          " : "  \u25cf                   ");// 根据剩余时间显示提示
            highlightPaint.setTextSize(dotsTextSize);
            canvas.drawText(lrc, centerX, offsetY, highlightPaint);
        }
        // Incremented in both branches, so the sweep keeps counting frames during the countdown
        // too.
        wordProgressStep++;

        // 画上边
        if (!isCountingDown) {
            int preIndent = 0;
            for (int i = this.currentLine - 1; i >= 0; i--) {
                preIndent++;
                if (preIndent > prevLineCount) {
                    break;
                }
                LyricObject temp = lyrics.get(i);
                if (this.scrollOffset
                        + (lineTextSize + lineSpacing) * i < 0) {
                    break;
                }
                applyLyricColor(dimPaint, temp);
                dimPaint.setAlpha(77);
                float offsetY = this.scrollOffset
                        + (lineTextSize + lineSpacing) * i;
                // When the current line is a part line, the line just above it is drawn in the
                // highlight color at full opacity and without the part offset.
                if ((i == this.currentLine - 1)
                        && lyrics.get(this.currentLine).mIsPart) {
                    dimPaint.setColor(highlightColor);
                    dimPaint.setAlpha(255);
                } else if (temp.mIsPart) {
                    offsetY -= this.partOffset;
                }
                if (DEFAULT_COUNT_LYRIC.equals(temp.lrc)) {
                    dimPaint.setTextSize(dotsTextSize);
                } else {
                    dimPaint.setTextSize(lineTextSize);
                }
                canvas.drawText(temp.lrc, centerX, offsetY, dimPaint);
            }
        }

        // 画下边
        int preIndent = 0;
        // The layout with no lines above and two below shades the next line at alpha 128 and the
        // lines after it at 51.
        boolean lineBool = prevLineCount == 0 && nextLineCount == 2;
        for (int i = this.currentLine + 1; i < lyrics.size(); i++) {
            preIndent++;
            if (preIndent > nextLineCount) {
                break;
            }
            LyricObject temp = lyrics.get(i);
            applyLyricColor(dimPaint, temp);
            dimPaint.setTextSize(lineTextSize);
            dimPaint.setAlpha(77);
            if (lineBool) {
                if (i == this.currentLine + 1) {
                    dimPaint.setAlpha(128);
                } else {
                    dimPaint.setAlpha(51);
                }
            }

            float offsetY = this.scrollOffset + (lineTextSize + lineSpacing)
                    * i;
            // A part line directly below the current one is drawn fully opaque.
            if (temp.mIsPart) {
                if (i == this.currentLine + 1) {
                    dimPaint.setAlpha(255);
                }
                offsetY -= this.partOffset;
            }
            canvas.drawText(temp.lrc, centerX, offsetY, dimPaint);
        }
        // DST_IN keeps the layer's pixels scaled by the shader's alpha, so lines fade out over the
        // top and bottom 20% of the height set in setViewHeight.
        if (fadeEnabled) {
            dimPaint.setAlpha(255);
            dimPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_IN));
            dimPaint.setShader(fadeShader);
            canvas.drawRect(0, 0, viewWidth, viewHeight, dimPaint);
            dimPaint.setShader(null);
            dimPaint.setXfermode(null);
            dimPaint.setAlpha(255);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * 双行交替模式，逐字显示歌词（有字亮，无字暗）
     */

    private void drawDoubleLineLyrics(Canvas c) {
        // Alternating layout: even lines sit on the top row at scrollOffset, and odd lines on the
        // bottom row one pitch lower. The other row shows a neighbouring line, and the local
        // centerX hides the field.
        if (currentLine >= lyrics.size())
            return;
        LyricObject obj = lyrics.get(currentLine);
        if (obj == null) {
            obj = lastLyricObject;
        } else {
            lastLyricObject = obj;
        }
        if (obj == null)
            return;
        LyricWord word = null;
        ArrayList<LyricWord> wordList = obj.wordList;
        if (wordList == null) {
            currentWordIndex = 0;
        } else if (currentWordIndex >= wordList.size() || currentWordIndex < 0) {
            if (wordList.size() == 0) {
                currentWordIndex = 0;
                word = new LyricWord("", 0);
            } else {
                currentWordIndex = wordList.size() - 1;
                word = wordList.get(currentWordIndex);// 获取字
            }
        } else {
            if (wordList.size() == 0) return;

            if (wordList.size() <= currentWordIndex) {
                return;
            }

            word = wordList.get(currentWordIndex);// 获取字
        }

        if (word == null) {
            word = lastWord;
        } else {
            lastWord = word;
        }
        if (wordList == null) {
            wordList = lastWordList;
        } else {
            lastWordList = wordList;
        }
        float offsetY = 0;
        float centerX = 0;
        if (DEFAULT_COUNT_LYRIC.equals(obj.lrc)) {
            highlightPaint.setTextSize(dotsTextSize);
        } else {
            highlightPaint.setTextSize(lineTextSize);
        }
        int textWidth = (int) highlightPaint.measureText(obj.lrc);// 获取文字宽度
        int textHeight = (int) (highlightPaint.descent() - highlightPaint
                .ascent());
        // Paints are center-aligned, so an x of textWidth / 2 puts the text flush left and
        // viewWidth - textWidth / 2 flush right; odd part lines stay on the left.
        if (currentLine % 2 == 0) {
            centerX = textWidth / 2;
            offsetY = scrollOffset;
        } else {
            if (obj.mIsPart) {
                centerX = textWidth / 2;
            } else {
                centerX = viewWidth - textWidth / 2;
            }
            offsetY = scrollOffset + (lineTextSize + lineSpacing);
        }
        clipRect.left = 0;
        clipRect.right = viewWidth;
        clipRect.top = offsetY - textHeight
                - ScreenUtil.dpToPx(4);
        clipRect.bottom = offsetY + ScreenUtil.dpToPx(4);
        int saveCount2 = c.saveLayer(clipRect, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAlpha(204);
        applyLyricColor(highlightPaint, obj);
        // Shadow is added here each frame unless disableShadow was called.
        if (!shadowDisabled) {
            highlightPaint.setShadowLayer(
                    ScreenUtil.dpToPxWithContext(context, 1), 0,
                    ScreenUtil.dpToPxWithContext(context, 1), 0x80000000);
        }

        c.drawText(obj.lrc, // 根据双行模式绘制相对位置
                centerX, offsetY, highlightPaint);
        if (currentWordIndex != lastWordIndex
                && (currentWordIndex == 0 || currentWordIndex - lastWordIndex == 1 || wordList
                .size() == 1)) {
            wordProgressStep = 1;
            lastWordIndex = currentWordIndex;
        }
        if (lastLineIndex != currentLine) {
            lastLineIndex = currentLine;
            currentWordIndex = 0;
            wordProgressStep = 0;
        }
        if (wordProgressStep * 50 > word.lineTime) {
            wordProgressStep = wordProgressStep - 1;
        }
        float offsetPerStep = (float) word.lineTime / 50;
        float step = (float) word.txtLength / offsetPerStep;
        float offset = 0;
        for (int i = 0; i < currentWordIndex; i++) {
            if (i < wordList.size()) {
                offset += wordList.get(i).txtLength;
            }
        }

        // The sweep starts at the text's left edge, centerX - textWidth / 2, rather than at
        // lineStartX.
        offset = centerX - textWidth / 2 + offset + step * wordProgressStep;
        float right = obj.mIsAllLine ? viewWidth : offset;
        // With word mode off, the whole line is tinted at once.
        highlightRect.right = isWordMode ? right : viewWidth;
        highlightRect.left = 0;
        highlightRect.top = offsetY - textHeight
                - ScreenUtil.dpToPx(4);
        highlightRect.bottom = offsetY + ScreenUtil.dpToPx(4);
        highlightPaint.setXfermode(srcAtopMode);
        highlightPaint.setColor(highlightColor);
        c.drawRect(highlightRect, highlightPaint);
        highlightPaint.setXfermode(null);
        wordProgressStep++;
        c.restoreToCount(saveCount2);
        // 第二行歌词
        if (currentLine % 2 == 0) {
            if (lyrics.size() > currentLine + 1) {
                LyricObject secondObj = lyrics.get(currentLine + 1);
                applyLyricColor(dimPaint, secondObj);
                dimPaint.setAlpha(255);
                dimPaint.setTextSize(lineTextSize);
                if (!shadowDisabled) {
                    dimPaint.setShadowLayer(ScreenUtil.dpToPx(1),
                            ScreenUtil.dpToPx(1), ScreenUtil.dpToPx(1),
                            0x80000000);
                }
                textWidth = (int) dimPaint.measureText(secondObj.lrc);
                centerX = secondObj.mIsPart ? textWidth / 2 : viewWidth
                        - textWidth / 2;
                c.drawText(secondObj.lrc, centerX, scrollOffset
                        + (lineTextSize + lineSpacing), dimPaint);
            }
        } else {
            int index = lyrics.size() > currentLine + 1 ? currentLine + 1
                    : currentLine - 1;
            LyricObject secondObj = lyrics.get(index);
            applyLyricColor(dimPaint, secondObj);
            dimPaint.setAlpha(255);
            if (!shadowDisabled) {
                dimPaint.setShadowLayer(ScreenUtil.dpToPx(1),
                        ScreenUtil.dpToPx(1), ScreenUtil.dpToPx(1), 0x80000000);
            }
            if (DEFAULT_COUNT_LYRIC.equals(secondObj.lrc)) {
                dimPaint.setTextSize(dotsTextSize);
            } else {
                dimPaint.setTextSize(lineTextSize);
            }
            textWidth = (int) dimPaint.measureText(secondObj.lrc);
            // Both branches give textWidth / 2, so the top-row line is always flush left.
            centerX = secondObj.mIsPart ? textWidth / 2 : textWidth / 2;
            c.drawText(secondObj.lrc, centerX, scrollOffset, dimPaint);
        }
    }

    /**
     * Colors by the line's mType, which the load and mark methods set through
     * LyricUtil.applyLyricMarks: 1 is red, 2 and unknown types are white, and 3 uses a resource
     * color that depends on UrlConfig.appName.
     */
    private void applyLyricColor(Paint paint, LyricObject lyricObject) {
        switch (lyricObject.mType) {
            case 1:
                paint.setColor(context.getResources().getColor(R.color.red));
                break;
            case 2:
                paint.setColor(Color.WHITE);
                break;
            case 3:
                if (UrlConfig.appName.equals("oksing")) {
                    paint
                            .setColor(context.getResources().getColor(
                                    R.color.green));
                } else {
                    paint.setColor(context.getResources().getColor(
                            R.color.purple));
                }

                break;
            default:
                paint.setColor(Color.WHITE);
                break;
        }
    }

    public void setFakeBold() {
        dimPaint.setFakeBoldText(true);
        highlightPaint.setFakeBoldText(true);
    }

    public void setDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        highlightPaint.setColor(color);
    }

    public void setWordMode(boolean isWordMode) {
        this.isWordMode = isWordMode;
    }

    /**
     * Only turning the layout on changes spacing, to 12dp; turning it off leaves the spacing as
     * is.
     */
    public void setAltLayout(boolean isAltLayout) {
        this.isAltLayout = isAltLayout;
        if (isAltLayout) {
            this.lineSpacing = ScreenUtil.dpToPxWithContext(
                    HSingApplication.getInstance(), 12);
        }
    }

    public void setVisibleLineCount(int offset) {
        setVisibleLineCounts(offset, offset);
    }

    public void setVisibleLineCounts(int prevLineCount, int nextLineCount) {
        this.prevLineCount = prevLineCount;
        this.nextLineCount = nextLineCount;
    }

    /**
     * Stores the caller's list itself, and lets LyricUtil.setAllLineFlags mark lines for the given
     * mode.
     */
    public void setLyrics(List<LyricObject> l, int mode) {
        this.lyrics = l;
        LyricUtil.setAllLineFlags(l, mode);
    }

    public void setCurrentLine(int index) {
        this.currentLine = index;
    }

    /**
     * Rebuilt on every height change: alpha rises from 0 to full over the top 20%, stays full to
     * 80%, then falls back to 0.
     */
    public void setViewHeight(int height) {
        viewHeight = height;
        fadeShader = new LinearGradient(0, 0, 0, viewHeight,
                new int[]{Color.parseColor("#00ffffff"),
                        Color.parseColor("#ffffffff"),
                        Color.parseColor("#ffffffff"),
                        Color.parseColor("#00ffffff")}, new float[]{0.0f,
                0.2f, 0.8f, 1.0f}, Shader.TileMode.CLAMP);
    }

    /**
     * centerX is the x for every centered line, since both paints use Paint.Align.CENTER.
     */
    public void setViewWidth(int width) {
        viewWidth = width;
        centerX = viewWidth * 0.5f;
    }

    /**
     * Sets the same 13dp/16dp sizes and compact spacing and offsets whatever the flag is.
     */
    public void applyCompactTextSizes(boolean portraitOrientation) {
        if (portraitOrientation) {
            lineTextSize = (ScreenUtil.dpToPx(13));
            currentTextSize = (ScreenUtil.dpToPx(16));
        } else {
            lineTextSize = (ScreenUtil.dpToPx(13));
            currentTextSize = (ScreenUtil.dpToPx(16));
        }
        dimPaint.setTextSize(lineTextSize);
        dimPaint.setAlpha(107);
        highlightPaint.setTextSize(currentTextSize);
        highlightPaint.setColor(highlightColor);
        lineSpacing = ScreenUtil.dpToPx(5);
        partOffset = ScreenUtil.dpToPx(2);
        currentLineY = ScreenUtil.dpToPx(22);
        nextLineY = ScreenUtil.dpToPx(43);
    }

    public void setVisibleRatio(float amount) {
        visibleRatio = amount;
    }

    /**
     * The direction is recorded before overwriting, so drag mode knows which way the user is
     * scrolling.
     */
    public void setScrollOffset(float scrollOffset) {
        scrollingDown = this.scrollOffset < scrollOffset;
        this.scrollOffset = scrollOffset;
    }

    public void setTimeSource(TimeSource source) {
        this.timeSource = source;
    }

    /**
     * Has no effect after disableShadow.
     */
    public void setShadow(float radius, float dx, float dy, int color) {
        if (!shadowDisabled) {
            dimPaint.setShadowLayer(radius, dx, dy, color);
        }
        if (!shadowDisabled) {
            highlightPaint.setShadowLayer(radius, dx, dy, color);
        }
    }

    public void enableFade() {
        fadeEnabled = true;
    }

    /**
     * Applies only while lineTextSize is still 0; returns false and changes nothing once any size
     * has been set.
     */
    public boolean applyDefaultTextSizes() {
        if (lineTextSize != 0.0f) {
            return false;
        }
        currentTextSize = DEFAULT_OTHER_TEXT_SIZE;
        lineTextSize = DEFAULT_CURRENT_TEXT_SIZE;
        dimPaint.setTextSize(lineTextSize);
        highlightPaint.setTextSize(currentTextSize);
        return true;
    }

    public boolean setTextSize(int textSize) {
        currentTextSize = textSize;
        lineTextSize = textSize;
        dimPaint.setTextSize(lineTextSize);
        highlightPaint.setTextSize(currentTextSize);
        return true;
    }

    public boolean applyLargeTextSizes() {
        currentTextSize = (DEFAULT_HIGHLIGHT_TEXT_SIZE);
        lineTextSize = ScreenUtil.dpToPx(20.0f);
        dimPaint.setTextSize(lineTextSize);
        highlightPaint.setTextSize(currentTextSize);
        return true;
    }

    public boolean applyUniformTextSize() {
        lineTextSize = currentTextSize = ScreenUtil.dpToPx(21);
        dimPaint.setTextSize(lineTextSize);
        highlightPaint.setTextSize(currentTextSize);
        return true;
    }

    public boolean applyLargeTextSizesWithSpacing() {
        currentTextSize = (DEFAULT_HIGHLIGHT_TEXT_SIZE);
        lineTextSize = ScreenUtil.dpToPx(20);
        dimPaint.setTextSize(lineTextSize);
        highlightPaint.setTextSize(currentTextSize);
        lineSpacing = (ScreenUtil.dpToPx(11));
        partOffset = (ScreenUtil.dpToPx(3));
        return true;
    }

    /**
     * isCountingDown stays true until findCurrentLine reaches countdownIndex after
     * countdownFinished is set in scrollToCurrentTime.
     */
    public void startCountdown(int countdownIndex, long countdownStartTime) {
        this.isCountingDown = true;
        this.countdownIndex = countdownIndex;
        this.countdownStartTime = countdownStartTime;
        this.countdownFinished = false;
    }

    public void keepLyricRange(long countTime, int startIndex,
                  int endIndex) {
        // 保留指定范围的歌词，并在前面插入倒计时行
        if (lyrics.isEmpty()) {
            return;
        }
        List<LyricObject> copies = new ArrayList<LyricObject>();
        for (int i = 0, size = lyrics.size(); i < size; i++) {
            if (i >= (startIndex + 1) && i <= (endIndex + 1)) {
                LyricObject obj = lyrics.get(i);
                copies.add(obj);
            }
        }
        lyrics.clear();
        LyricObject countObject = createCountdownLyric(countTime);
        lyrics.add(countObject);
        lyrics.addAll(copies);
    }

    /**
     * highlightY becomes nonzero only after scrollToCurrentTime captures it.
     */
    public boolean isHighlightLineReady() {
        return (highlightY != 0 && songId != 52794);
    }

    public void clearLyrics() {
        if (lyrics != null) {
            lyrics.clear();
        }
    }

    /**
     * Does nothing until setViewBounds has run. While dragging, word mode skips the time-driven
     * scroll so the user's offset is kept.
     */
    public void draw(Canvas canvas) {
        if (viewBounds != null) {
            if (isAltLayout) {
                updateCurrentLine();
                drawDoubleLineLyrics(canvas);
            } else {
                if (isWordMode) {
                    if (!isDragging) {
                        scrollToCurrentTime();
                    }
                    drawWordLyrics(canvas);
                } else {
                    drawSimpleLyrics(canvas);
                }
            }
        }
    }

    public List<LyricObject> getLyrics() {
        return lyrics;
    }

    public int getCurrentLine() {
        return this.currentLine;
    }

    /**
     * Returns a sixth of the distance the current line sits below its target, so the scroll eases
     * in. With viewHeight 1000 and ratio 2 the target is 500; a line at 600 gives (600 - 500) / 6
     * ≈ 16.7. A line above the target gives 0, so this never scrolls back down.
     */
    public float getScrollDelta() {
        float target = lineTextSize + ScreenUtil.dpToPx(1);
        if (visibleRatio > 1.0f) {
            target = viewHeight / visibleRatio;
        }
        // 和偏移值scrollOffset比较后再重新计算下偏移值，达到当前行居中效果
        if (scrollOffset + (lineTextSize + lineSpacing) * this.currentLine > target) {
            return (scrollOffset + (lineTextSize + lineSpacing)
                    * this.currentLine - target) / 6;
        } else if (scrollOffset + (lineTextSize + lineSpacing)
                * this.currentLine < target) {
            return 0.0f;
        } else {
            return 0.0f;
        }
    }

    public float getScrollOffset() {
        return scrollOffset;
    }

    public float getLineTextSize() {
        return lineTextSize;
    }

    /**
     * Clears current shadows and blocks setShadow and the per-frame shadows of the alternating
     * layout from then on.
     */
    public void disableShadow() {
        shadowDisabled = true;
        dimPaint.setShadowLayer(0, 0, 0, 0);
        highlightPaint.setShadowLayer(0, 0, 0, 0);
    }

    /**
     * Called from the constructor; it also replaces lyrics with a fresh synchronized list, and
     * since shadowDisabled is still false there, both paints always get the default shadow.
     */
    public void init(Context context) {
        this.context = context;
        lyrics = Collections.synchronizedList(new ArrayList<LyricObject>());

        if (UrlConfig.appName.equals("oksing")) {
            highlightColor = HSingApplication.getInstance().getResources()
                    .getColor(R.color.orange);
        } else if (UrlConfig.appName.equals("gosing")) {
            highlightColor = HSingApplication.getInstance().getResources()
                    .getColor(R.color.orange_yellow0);
        } else {
            highlightColor = HSingApplication.getInstance().getResources()
                    .getColor(R.color.orange_yellow);
        }

        dimPaint.setTextAlign(Paint.Align.CENTER);
        dimPaint.setColor(Color.WHITE);
        dimPaint.setAlpha(77);
        dimPaint.setAntiAlias(true);
        if (!shadowDisabled) {
            dimPaint.setShadowLayer(ScreenUtil.dpToPx(1), 0,
                    ScreenUtil.dpToPx(1), 0x80000000);
        }

        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setAntiAlias(true);
        if (!shadowDisabled) {
            highlightPaint.setShadowLayer(ScreenUtil.dpToPx(1), 0,
                    ScreenUtil.dpToPx(1), 0x80000000);
        }
    }

    /**
     * 把所有歌词标为类型1，再按伴奏目录中的文件标注
     */
    public void applyAccompanyMarks() {

        // The countdown placeholder is removed before marking so the marks line up with the real
        // lines, then put back at index 0. Every line is reset to type 1 first, and then the
        // accompaniment file named by songId is applied with type 1.
        if (lyrics != null && lyrics.size() > 0) {
            LyricObject countObj = lyrics.get(0);
            boolean isCount = false;
            if (DEFAULT_COUNT_LYRIC.equals(countObj.lrc)) {
                isCount = lyrics.remove(countObj);
            }
            for (LyricObject obj : lyrics) {
                obj.mType = 1;
            }
            File xmlFile = new File(UrlConfig.accompanyDir, String
                    .valueOf(songId));
            LyricUtil.applyLyricMarks(xmlFile, lyrics, 1);
            if (isCount) {
                lyrics.add(0, countObj);
            }
        }
    }

    /**
     * The songPlayTime argument is stored as songId. Line mode is requested when word mode is off.
     */
    public void loadLyricsById(int songPlayTime, boolean isStereo, float scaleValue,
                  int mode) {
        LogUtil.logWarn("TEST", "parseXmlToMap lyric songid ===>> "
                + songPlayTime);
        this.songId = songPlayTime;
        lyrics = LyricUtil.loadLyrics(scaleValue, songId, !isWordMode,
                isStereo);
        LyricObject countObj = null;
        if (lyrics.size() > 0) {
            // Unlike applyAccompanyMarks, the first element is removed whatever its text, then
            // restored after the marks are applied.
            countObj = lyrics.remove(0);
        }
        File xmlFile = new File(FileUtil.lyricMarkPath(), "lyric_mark_"
                + songPlayTime);
        LyricUtil.applyLyricMarks(xmlFile, lyrics, 2);
        if (countObj != null) {
            lyrics.add(0, countObj);
        }

        LyricUtil.setAllLineFlags(lyrics, mode);
    }
    public void loadLyricsFromPath(int songPlayTime, boolean isStereo, float scaleValue, String bzpPath, int mode) {
        LogUtil.logWarn("TEST", "parseXmlToMap lyric songid ===>> " + songPlayTime);
        this.songId = songPlayTime;
        lyrics = LyricUtil.loadLyricsFromFile(scaleValue, bzpPath, isStereo);
        LyricObject countObj = null;
        if (lyrics.size() > 0) {
            countObj = lyrics.remove(0);
        }
        // Marks are read from the same file the lyrics were loaded from.
        File xmlFile = new File(bzpPath);
        LyricUtil.applyLyricMarks(xmlFile, lyrics, 2);
        if (countObj != null) {
            lyrics.add(0, countObj);
        }

        LyricUtil.setAllLineFlags(lyrics, mode);
    }
    /**
     * Same load as loadLyricsById, without applying marks.
     */
    public void loadLyricsByIdWithoutMarks(int songPlayTime, boolean isStereo, float scaleValue, int mode) {
        LogUtil.logWarn("TEST", "parseXmlToMap lyric songid ===>> "
                + songPlayTime);
        this.songId = songPlayTime;
        lyrics = LyricUtil.loadLyrics(scaleValue, songId, !isWordMode,
                isStereo);

        LyricUtil.setAllLineFlags(lyrics, mode);
    }
    public void loadLyricsFromPathWithoutMarks(int songPlayTime, boolean isStereo, float scaleValue, String bzpPath, int mode) {
        LogUtil.logWarn("TEST", "parseXmlToMap lyric songid ===>> " + songPlayTime);
        this.songId = songPlayTime;
        lyrics = LyricUtil.loadLyricsFromFile(scaleValue, bzpPath, isStereo);

        LyricUtil.setAllLineFlags(lyrics, mode);
    }

    /**
     * Builds a 3 s countdown line ending at countTime. For countTime 10000, begintime is 7000 and
     * word 0 is blank with zero length at 7000. Words 1 to 3 last 1000 ms each and start at 7000,
     * 8000 and 9000.
     */
    public LyricObject createCountdownLyric(long countTime) {
        LyricObject lrcObj = new LyricObject();
        lrcObj.begintime = countTime - 3000L;// 开始播放时间
        lrcObj.timeline = 3000L;
        lrcObj.Singer = "";// 歌手
        lrcObj.Song = "";// 歌名
        lrcObj.lrc = DEFAULT_COUNT_LYRIC;// 演唱文字
        ArrayList<LyricWord> wordList = new ArrayList<LyricWord>();
        int m = 0;
        long couldTime = 0;
        String word = "";
        while (m < 4) {
            if (m == 0) {
                couldTime = 0;
                word = "";
            } else {
                couldTime = lrcObj.timeline / 3;// 所占用时间
                word = "  \u25cf  ";
            }
            LyricWord lyricWord = new LyricWord(word, couldTime);
            lyricWord.startTime = lrcObj.begintime + (m - 1) * couldTime;// 字的开始时间
            wordList.add(lyricWord);
            m++;
        }
        lrcObj.wordList = wordList;
        lrcObj.lrcLength = 4;
        lrcObj.changeWordList();
        return lrcObj;
    }

    public boolean isCountingDown() {
        return isCountingDown;
    }

    /**
     * Without a time source, draw no longer advances the line or the countdown.
     */
    public void release() {
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        timeSource = null;
    }

    /**
     * Restarts line, word and sweep tracking; scrollOffset and the countdown state are left as
     * they are.
     */
    public void reset() {
        lastTime = 0;
        currentWordIndex = 0;
        currentLine = 0;
        wordProgressStep = 0;
    }

    public int findCurrentLine(long millisecond) {
        int startLine = 0; // 找到当前行
        if (lastTime < millisecond) {
            startLine = currentLine;
        }
        lastTime = millisecond;
        int index = startLine;
        for (int i = startLine, size = lyrics.size(); i < size; i++) {
            LyricObject obj = lyrics.get(i);
            // A null entry ends the search, returning 0 without changing currentLine.
            if (obj == null) {
                return 0;
            }
            if (obj.begintime >= lastTime) {
                break;
            }
            String lyric = obj.lrc;
            float textWidth = highlightPaint.measureText(lyric);
            // Recomputed for every started line, so the last one, the new current line, decides
            // it.
            lineStartX = (viewWidth - textWidth) / 2;
            index++;
            currentWordIndex = 0;
            // Word progress is counted only for the line that was current before this call; its
            // words' widths are cached in txtLength for the sweep.
            if (isWordMode && i == currentLine) {
                ArrayList<LyricWord> wordList = obj.wordList;
                if (wordList == null)
                    continue;
                for (int j = 0; j < wordList.size(); j++) {
                    LyricWord w = wordList.get(j);
                    // Counts words whose endTime has passed, but never past the last index: with 3
                    // words all ended the count reaches 3 and drops back to 2.
                    if (w.endTime <= lastTime && (++currentWordIndex) == wordList.size()) {
                        currentWordIndex--; // 索引不超过最后一个字
                    }
                    String text = w.word;
                    float length = 0;
                    if (text != null)
                        length = highlightPaint.measureText(text);
                    wordList.get(j).txtLength = length;
                }
            }
        }
        index--;
        // While counting down the line is held at countdownIndex - 1 or later.
        if (isCountingDown && index < countdownIndex - 1) {
            index = countdownIndex - 1;
        }
        currentLine = index;

        if (index < 0) {
            currentLine = 0;
            currentWordIndex = 0;
        }
        return (currentLine);
    }

    /**
     * Only the first non-null bounds are kept; later calls are ignored.
     */
    public void setViewBounds(Rect bounds) {
        if (viewBounds == null) {
            viewBounds = bounds;
        }
    }

    public void applyLyricsFromFile(int songId, boolean isStereo, float scaleValue, String path, int mode) {
        loadLyricsFromPath(songId, isStereo, scaleValue, path, mode);
    }

    public void loadLyricsFromFile(int songId, boolean isStereo, float scaleValue, String path, int mode) {
        loadLyricsFromPathWithoutMarks(songId, isStereo, scaleValue, path, mode);
    }

    public void loadLyricsAndCache(int songId, boolean isStereo, float scaleValue, int mode) {
        loadLyricsById(songId, isStereo, scaleValue, mode);
    }

    public void loadLyricsFromServer(int songId, boolean isStereo, float scaleValue, int mode) {
        loadLyricsByIdWithoutMarks(songId, isStereo, scaleValue, mode);
    }

    /** Marks the lines the user sings from the song's accompaniment file. */
    public void saveLyricFile() {
        applyAccompanyMarks();
    }

    /**
     * Same call as findCurrentLine, so it moves currentLine and the word state as well.
     */
    public int findLineIndex(long millisecond) {
        return findCurrentLine(millisecond);
    }

    public boolean isHighlightActive() {
        return isHighlightLineReady();
    }

    public boolean setDefaultTextSizes() {
        return applyDefaultTextSizes();
    }

    public boolean setUniformTextSize() {
        return applyUniformTextSize();
    }

    public void setTextScale(boolean portraitOrientation) {
        applyCompactTextSizes(portraitOrientation);
    }

    /** Lines shown before and after the current one. */
    public void setLyricRange(int prevLineCount, int nextLineCount) {
        setVisibleLineCounts(prevLineCount, nextLineCount);
    }

    /**
     * Sets the view height and rebuilds the fade gradient; the line counts are unchanged.
     */
    public void setVisibleLines(int height) {
        setViewHeight(height);
    }

    public void enableBold() {
        setFakeBold();
    }
}
