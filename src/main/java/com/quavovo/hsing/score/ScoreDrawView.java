/*
 * Draws the singing score strip and keeps the score. Target notes scroll left past a fixed
 * playhead, a dot follows the sung pitch, matched stretches glow on their notes, and a top bar
 * fills toward 10000 past graded marks. loadWords must run first, since it builds the note list,
 * the totals and the geometry that processAudio and drawing read. Each recorded frame goes to
 * processAudio, which detects pitch, closes and scores the segment opened by the previous frame,
 * then opens a new one. setCurrentTime advances the clock and schedules onDraw, and discardFrom
 * takes back score from a given time onward.
 */
package com.quavovo.hsing.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.WaveWord;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.FlyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 打分界面 音符绘制
 */
public class ScoreDrawView extends View {
    private Paint paint = null;
    /**
     * These are the pitch classes from frequencyToNote that are accepted; the defaults accept all
     * of 0 to 11.
     */
    public int maxPitch = 11;
    public int minPitch = 0;

    /**
     * Rows match WaveWord.position. loadWords raises maxRow to the highest position, and a higher
     * row is drawn higher up.
     */
    public int maxRow = 1;
    public int minRow = 1;
    private List<WaveWord> waveWords;
    /**
     * Sum of all note lengths in ms, used as the score denominator.
     */
    private int totalDuration = 0;
    /**
     * 命中时长累计
     */
    private int hitScore = 0;
    private FlyView flyView;
    /**
     * 另外加的分
     */
    private int bonusScore = 0;
    /**
     * Score scaled so that 10000 means all of totalDuration was hit; it is capped at 10000.
     */
    private int score;
    /**
     * 音高检测
     */
    private PitchDetector pitchDetector;
    /**
     * 当前时间，毫秒时间刻度
     */
    private int currentTime;
    /**
     * 每个格子的分割线的比例
     */
    private float[] gridRatios = new float[]{0.1f, 0.25f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f};
    private String[] gradeLabels = new String[]{"D", "C", "B", "A", "S", "SS", "SSS"};
    private int screenWidth = ScreenUtil.getScreenWidth();

    /**
     * Index of the target note whose hit time is being gathered in wordHitTime; its bonus is
     * settled when a segment lands on another note.
     */
    private int lastWordIndex = 0;
    /**
     * Milliseconds hit so far on the note at lastWordIndex.
     */
    private int wordHitTime = 0;
    private Rect trackRect = new Rect(0, ScreenUtil.dpToPx(14), screenWidth, ScreenUtil.dpToPx(90));
    /**
     * X of the playhead in pixels. A note's left edge reaches it when currentTime equals the
     * note's startTime.
     */
    private int pointX;
    private boolean hitting = false;
    private float playheadY;
    private int rowSpacing;
    private int noteHeight;
    /**
     * Sung segments in order, one per frame whose in-range pitch fell over a target note.
     * Iteration in drawing and discardFrom works on a snapshot even if processAudio appends
     * meanwhile.
     */
    private CopyOnWriteArrayList<WaveWord> flyingWords;
    private float[] ringRadii = new float[4];
    private float ringSpacing;
    private float playheadVelocity;
    private int topMargin;
    /**
     * Segment opened by the latest processAudio call; the next call fills in its end time and
     * rect.
     */
    private WaveWord pendingWord;
    private int currentRow;
    /**
     * Number of the latest segments that drawRecentWords looks back over.
     */
    private int recentWindow;
    private int currentWordIndex;

    public ScoreDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(ScreenUtil.dpToPx(8f));
        flyingWords = new CopyOnWriteArrayList<WaveWord>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The software layer lets the shadow layer in drawRecentWords render on shapes, since
            // older hardware acceleration applies it only to text.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        }
    }

    /*--------------------------------------------------------------------------
        绘制方法
    --------------------------------------------------------------------------*/


    //得到WaveWord,计算出它的绘制矩形
    private void updateWordRect(WaveWord word) {
        // The scale is one pixel per 5 ms. A note starting at 2000 ms sits 400 px right of pointX,
        // and onDraw subtracts currentTime / 5, so the note meets the playhead at 2000 ms.
        int left = timeToX(word.startTime) + pointX;
        // With minRow 1 and maxRow 4, position 4 sits one rowSpacing below the top strip and
        // position 1 sits four; the bar is centred on that row line.
        int top = topMargin + ScreenUtil.dpToPx(14) + (maxRow - word.position + minRow) * rowSpacing - noteHeight / 2;
        int right = left + timeToX(word.lastTime - word.startTime);
        int bottom = top + noteHeight;
        word.drawRect = new Rect(left, top, right, bottom);
    }

    private void drawNoteBars(Canvas canvas, int currentWordIndex, int currentx) {
        if (waveWords == null) return;

        boolean startDrawing = false;
        paint.setColor(HSingApplication.getResColor(R.color.pure_white_30));
        // Drawing starts up to ten notes before the current one so bars that have passed the
        // playhead still show; with no current note (-1) it starts at note 0. After a visible bar
        // is drawn, the first invisible one ends the loop.
        for (int i = currentWordIndex - 10; i < waveWords.size(); i++) {
            if (i < 0)
                continue;
            WaveWord word = waveWords.get(i);
            RectF f = null;
            f = new RectF(word.drawRect.left - currentx, word.drawRect.top, word.drawRect.right - currentx, word.drawRect.bottom);

            if (isInView(f.left, f.right)) {
                startDrawing = true;
                canvas.drawRoundRect(f, noteHeight / 2, noteHeight / 2, paint);
            } else if (startDrawing) {
                break;
            }
        }
    }

    private void drawPlayhead(Canvas canvas, int row) {

        // The dot moves one velocity step per frame, and processAudio sets velocity to a fifth of
        // the remaining distance. Once the dot passes its target y it snaps onto it and velocity
        // becomes a fixed positive step. That step moves the dot down toward a lower target and
        // snaps it straight up to a higher one.
        playheadY += playheadVelocity;
        //y超出范围，速度回归常规
        if ((playheadVelocity > 0 && playheadY > row)) {
            playheadY = row;
            playheadVelocity = ScreenUtil.dpToPxFloat(101.67f) / 20;

        } else if (playheadVelocity < 0 && playheadY < row) {
            playheadY = row;
            playheadVelocity = ScreenUtil.dpToPxFloat(101.67f) / 20;
        } else if (playheadVelocity == 0) {
            playheadVelocity = ScreenUtil.dpToPxFloat(101.67f) / 20;
        }
        //点
        paint.setColor(HSingApplication.getResColor(R.color.pure_white));
        paint.setStrokeWidth(noteHeight * 2.2f);
        canvas.drawPoint(pointX, playheadY, paint);//小圆点


        paint.setStrokeWidth(0);

        if (hitting) {
            paint.setStyle(Paint.Style.STROKE);
            for (int i = 0; i < ringRadii.length; i++) {
                // Opacity fades from 1 at radius 0 to 0 at 4 * ringSpacing, which
                // setBingoCricleAlpha maps to 255 down to 13.
                float alpha = (4 * ringSpacing - ringRadii[i]) / (4 * ringSpacing);
                setBingoCricleAlpha(alpha);
                canvas.drawCircle(pointX, playheadY, ringRadii[i], paint);

                ringRadii[i] += ScreenUtil.dpToPxFloat(0.1f);
                if (ringRadii[i] >= 4 * ringSpacing) {
                    // A ring that reaches the outer limit restarts one ringSpacing inside the
                    // dot's edge, noteHeight / 2 * 2.2, so it grows out from under the dot again.
                    ringRadii[i] = noteHeight / 2 * 2.2f - ringSpacing;
                }
            }
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
        } else {
            for (int i = 0; i < ringRadii.length; i++) {
                // While not hitting, the radii are reset to starts one ringSpacing apart, so the
                // next hit begins with evenly spaced rings.
                ringRadii[i] = noteHeight / 2 * 2.2f - ringSpacing * i;
            }
        }
    }

    private void drawRecentWords(Canvas canvas, int currentx) {
        if (flyingWords == null) return;
        paint.setColor(0xFFFF693E);
        paint.setShadowLayer(ScreenUtil.dpToPx(5), 0, 0, 0xFFFFAD3E);

        boolean startDrawing = false;
        //画最近的words
        for (int i = flyingWords.size() - recentWindow; i < flyingWords.size() - 1; i++) {
            if (i < 0)
                continue;
            WaveWord word = flyingWords.get(i);
            if (word.drawRect == null)
                continue;
            RectF f = new RectF(word.drawRect.left - currentx, word.drawRect.top, word.drawRect.right - currentx, word.drawRect.bottom);
            if (isInView(f.left, f.right)) {
                startDrawing = true;
                //是在同一个同一个level，得到word下一个word的盒子，不要改level
                for (i++; i < flyingWords.size() - 1; i++) {
                    if (flyingWords.get(i).level == word.level &&
                            flyingWords.get(i).wordIndex == word.wordIndex) {
                        f.right = flyingWords.get(i).drawRect.right - currentx;
                    } else {
                        break;
                    }
                }

                // Steps back so that the outer i++ lands on the first segment that was not merged.
                i--;
                WaveWord orginalWord = waveWords.get(word.wordIndex);
                RectF originalF = new RectF(orginalWord.drawRect.left - currentx, orginalWord.drawRect.top, orginalWord.drawRect.right - currentx, orginalWord.drawRect.bottom);
                // The merged bar is clipped to its target note's bar. It is drawn only when it has
                // the note's level and the two overlap, so only the matched part glows.
                if (word.level == orginalWord.level && RectF.intersects(f, originalF)) {
                    f.setIntersect(f, originalF);
                    canvas.drawRoundRect(f, noteHeight / 2, noteHeight / 2, paint);
                }


            } else if (startDrawing) {
                break;
            }
        }
        paint.clearShadowLayer();
    }

    /**
     * 绘制方格
     */
    private void drawGrid(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = ScreenUtil.dpToPx(14);
        //起点
        int startX = 0;
        //绘制背景
        paint.setColor(HSingApplication.getResColor(R.color.pure_white));
        paint.setAlpha(20);
        canvas.drawRect(startX, 0, w, h, paint);
        paint.setAlpha(25);
        int dp = ScreenUtil.dpToPx(2);
        //绘制分割线
        int horizontalLineX = dp;
        int horizontalLineY;
        //绘制文字
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Baseline that centres the text vertically within the 14dp strip.
        horizontalLineY = h / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < gridRatios.length; i++) {
            float x = w * gridRatios[i];
            canvas.drawLine(x, 0, x, h, paint);
            // Each grade label sits 2dp right of its mark at the matching fraction of the width;
            // for example, B sits at half width.
            canvas.drawText(gradeLabels[i], x + horizontalLineX, horizontalLineY, paint);

        }

        paint.setColor(HSingApplication.getResColor(R.color.color_ff693e));
        // The fill width is the score's share of 10000: 6500 on a 1080 px view gives 702 px, just
        // past the A mark at 0.6.
        Rect rr = new Rect(0, 0, w * score / 10000, h);
        canvas.drawRect(rr, paint);

        //绘制分值文字
        paint.setColor(HSingApplication.getResColor(R.color.pure_white));
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("" + score, ScreenUtil.dpToPx(10), horizontalLineY, paint);

    }

    /*--------------------------------------------------------------------------
        打分
    --------------------------------------------------------------------------*/
    //找到当前时间所在的音符下标
    private int findWordIndex(int oldStartX) {
        // A linear scan returns the first note whose [startTime, lastTime) holds the time, or -1
        // when none does or the list is empty.
        final int N = waveWords.size();
        if (N == 0)
            return -1;
        WaveWord note;
        for (int i = 0; i < N; i++) {
            note = waveWords.get(i);
            if (oldStartX >= note.startTime && oldStartX < note.lastTime) {
                return i;
            }
        }
        return -1;
    }

    //根据words和点的level来获得row的值
    private int computeRow(WaveWord word, int level) {
        // Shifts the note's row by the distance between the sung level and the note's level:
        // position 3 and level 5 with a sung 7 give row 5.
        return word.position - word.level + level;
    }

    //把每个标准频率减掉相邻两个频率中间的频率在点上的值作为左右边界
    //由频率得到对应的音高值，音高值就是音符
    private static double[] NOTE_FREQUENCIES = {
            65.38, 69.2413, 73.3612, 77.7262, 82.3509, 87.2508, 92.4422, 97.9425, 103.77, 109.944, 116.486, 123.417,
            130.76, 138.541, 146.784, 155.517, 164.771, 174.575, 184.962, 195.967, 207.627, 219.981, 233.07, 246.937,
            261.63, 277.81, 293.66, 311.13, 329.63, 349.23, 369.99,
            392.0, 415.3, 440,
            466.16, 493.88,
            523.31, 554.447, 587.437, 622.389, 659.421, 698.657, 740.227,
            784.27, 830.934, 880.375, 932.757, 988.256,
            1047.1, 1109.4, 1175.41, 1245.35, 1319.45, 1397.95, 1481.13,
            1569.26, 1662.63, 1761.56, 1866.37, 1977.42,
            2095.1, 2219.76, 2351.83, 2491.77, 2640.03, 2797.11, 2963.54,
            3139.87, 3326.69, 3524.63, 3734.34, 3956.54,
    };

    public static int frequencyToNote(float frequency) {
        // Anything below the first entry maps to -1, including the -1 that detectPitch returns
        // when it finds no period.
        if (frequency < NOTE_FREQUENCIES[0]) return -1;
        final int N = NOTE_FREQUENCIES.length;
        double h1, h2;
        // Band edges are the midpoints to neighbouring entries, so the first and last entries only
        // serve as edges. For example, 440 Hz falls in [427.65, 453.08) at index 33 and returns
        // 9.
        for (int i = 1; i < N - 1; i++) {
            h1 = NOTE_FREQUENCIES[i] - (NOTE_FREQUENCIES[i] - NOTE_FREQUENCIES[i - 1]) / 2;
            h2 = NOTE_FREQUENCIES[i] + (NOTE_FREQUENCIES[i + 1] - NOTE_FREQUENCIES[i]) / 2;
            if (frequency >= h1 && frequency < h2) {
                // Taking i % 12 folds octaves together, so only a pitch class from 0 to 11 comes
                // back.
                return i % 12;
            }
        }
        return -1;// 频率过大

    }

    /**
     * 判断音符是否在选中的音域内
     */
    private boolean isPitchInRange(int note) {
        return note >= minPitch && note <= maxPitch;
    }

    /**
     * 看当前的点有没有在视图内可见
     */
    private boolean isInView(float left, float right) {
        // A bar counts as visible only when its left or right edge lies strictly between 0 and the
        // screen width.
        return (left > 0 && left < screenWidth) || (right > 0 && right < screenWidth);
    }

    /**
     * 判断当前这一行是否在计算的行范围内
     */
    private boolean isRowInRange(int row) {
        return row >= minRow && row <= maxRow;
    }

    //现在每个words都有一个rect，它的左边和x是对应的，右边和rx是对应的
    private int timeToX(int duration) {
        // At 5 ms per pixel, 1000 ms gives 200 px.
        return (int) (duration / 5);
    }

    /*--------------------------------------------------------------------------
             工具方法
         --------------------------------------------------------------------------*/
    private void setBingoCricleAlpha(float alpha) {
        // Maps 0..1 linearly onto alpha 13..255; for example, 0.5 gives 134.
        paint.setAlpha((int) (13 + alpha * 242));//值在13-255
    }

    /*--------------------------------------------------------------------------
            公共方法
        --------------------------------------------------------------------------*/

    /**
     * 根据一帧录音数据计算音高并更新打分
     */
    public void processAudio(byte[] bytes) {
        if (getVisibility() != View.VISIBLE)
            return;

        // The detector is created from the first frame: bytes.length / 2 samples give bytes.length
        // / 4 lags. Later frames are therefore expected to be at least as long as the first.
        if (pitchDetector == null)
            pitchDetector = new PitchDetector(44100f, bytes.length / 2);

        float[] bb = PcmConverter.bytesToFloats(bytes);

        float maxa = 0f;
        for (int i = 0; i < bb.length; i++) {
            if (bb[i] > maxa) maxa = bb[i];
        }
        float pitch = pitchDetector.detectPitch(bb);

        int note = -1;
        // Frames whose largest sample is below 2000 count as unsung and yield no note, segment or
        // hit. Only positive peaks are compared.
        if (maxa >= 2000)// 看实际录的频率范围
            note = frequencyToNote(pitch);

        //previous execution
        if (pendingWord != null) {
            // The segment opened by the previous frame now ends at this frame's time, which gives
            // it a width and a rect for scoring and drawing.
            pendingWord.lastTime = currentTime;//更新它的尾时间
            updateWordRect(pendingWord);//更新它的矩阵
            WaveWord word = waveWords.get(pendingWord.wordIndex);//当前绘制点

            // On entering a new note, the bonus for the note last sung is settled. The bonus is
            // 30% of the hit time, capped so hit plus bonus stays within the note's length. For a
            // 1000 ms note, 800 ms hit gives 200 and 500 ms hit gives 150.
            if (lastWordIndex != pendingWord.wordIndex) {
                int previousIndex = lastWordIndex;
                lastWordIndex = pendingWord.wordIndex;

                if (previousIndex >= 0) {
                    WaveWord previousWord = waveWords.get(previousIndex);
                    //能加时间 就要有最多加时多少的限制
                    int p = previousWord.lastTime - previousWord.startTime;//总时间
                    if (wordHitTime * 1.3 > p) {
                        previousWord.addScore = p - wordHitTime;
                    } else {
                        previousWord.addScore = (int) (wordHitTime * 0.3);
                    }
                    bonusScore += previousWord.addScore;
                }
                wordHitTime = 0;
            }
            //如果当前指针在这里,就判断当前的相交程度
            if (word != null && pendingWord.level == word.level) {
                hitting = true;
                //在同一个level内矩形相交,去得到时间长度
                if (Rect.intersects(word.drawRect, pendingWord.drawRect)) {
                    //取两个短边
                    int start = Math.max(pendingWord.startTime, word.startTime);
                    int length = Math.min(pendingWord.lastTime, word.lastTime) - start;
                    if (length > 0) {
                        //这个量表示的是points
                        pendingWord.score = length;//当前唱的这个memo,存放了几个points
                        wordHitTime += length;
                        hitScore += length;

                        if (totalDuration > 0) {
                            // Example: 30000 ms hit plus a 6000 bonus over 60000 ms gives (0.6 +
                            // 0.00005) * 10000 = 6000.5, stored as 6000. The small addend stops a
                            // float ratio just under an exact value from truncating one point low.
                            score = (int) (((hitScore + bonusScore) * 1.0f / totalDuration + 0.00005f) * 10000f);
                        }
                        if (score > 10000)
                            score = 10000;
                    }
                }

            } else {
                hitting = false;
            }
        } else {
            hitting = false;
        }
        pendingWord = null;
        currentWordIndex = findWordIndex(currentTime);
        // Until an in-range pitch picks a row, the dot's target falls back to the lowest row.
        currentRow = minRow;

        if (isPitchInRange(note)) {

            if (currentWordIndex != -1) {
                WaveWord w = waveWords.get(currentWordIndex);
                // A pitch one class away from the note's level snaps onto it: with level 5, a sung
                // 4 or 6 counts as 5, but 7 does not.
                if (Math.abs(note - w.level) < 2)
                    note = w.level;
                //原来所在的哪个点的行
                pendingWord = new WaveWord(currentTime, currentTime, note, computeRow(w, note));
                pendingWord.wordIndex = currentWordIndex;

                if (isRowInRange(pendingWord.position)) {
                    currentRow = pendingWord.position;
                    int targetPlayheadY = topMargin + ScreenUtil.dpToPx(14) + (maxRow - currentRow + minRow) * rowSpacing;
                    if (playheadY < targetPlayheadY) {//改变速度
                        // Eases the dot by a fifth of the remaining distance per frame; 50 px
                        // below the target gives a velocity of 10 px.
                        playheadVelocity = (targetPlayheadY - playheadY) / 5;
                    } else if (playheadY > targetPlayheadY) {
                        playheadVelocity = -(playheadY - targetPlayheadY) / 5;
                    }
                }
                flyingWords.add(pendingWord);

            } else {
                //未在任何音符中，还是用第一个word计算行
                WaveWord firstWord = waveWords.get(0);
                // With no note under the playhead, the first note's position and level map the
                // pitch to a row so the dot still moves, but no segment is recorded.
                int r = computeRow(firstWord, note);
                if (isRowInRange(r)) {
                    currentRow = r;
                    //修改竖线高度，然后设置变速
                    int targetPlayheadY = topMargin + ScreenUtil.dpToPx(14) + (maxRow - currentRow + minRow) * rowSpacing;
                    if (playheadY < targetPlayheadY) {//改变速度
                        playheadVelocity = (targetPlayheadY - playheadY) / 5;
                    } else if (playheadY > targetPlayheadY) {
                        playheadVelocity = -(playheadY - targetPlayheadY) / 5;
                    }
                }
            }

        }

    }


    /**
     * 获得分值
     */
    public int getScore() {
        return score;
    }

    private boolean finished;

    public void markFinished() {
        finished = true;
    }

    //加载音符数据
    public void loadWords(File f) {
        waveWords = WaveWordLoader.load(f);
        //计算总时间和最大行
        for (WaveWord word : waveWords) {
            // Sums note lengths into the score denominator and raises maxRow to the highest
            // position found.
            totalDuration += (word.lastTime - word.startTime);
            if (maxRow < word.position)
                maxRow = word.position;
        }

        currentRow = minRow;

        //所有词加载完成,计算矩阵框
        topMargin = ScreenUtil.dpToPx(5);
        // Splits 77dp, minus top and bottom margins, evenly across maxRow rows. At 3 px per dp,
        // 231 - 30 = 201 px over 3 rows gives 67 px.
        rowSpacing = (ScreenUtil.dpToPx(77) - topMargin * 2) / maxRow;
        noteHeight = ScreenUtil.dpToPx(4);
        // The dot starts on the row line of minRow, the lowest row.
        playheadY = topMargin + ScreenUtil.dpToPx(14) + maxRow * rowSpacing;
        //圆环间距
        ringSpacing = ScreenUtil.dpToPx(4);
        for (int i = 0; i < ringRadii.length; i++) {
            ringRadii[i] = noteHeight / 2 * 2.2f - ringSpacing * i;
        }

        pointX = ScreenUtil.dpToPx(96);
        // timeToX(20) is 4 px, so recentWindow counts the 4 px steps left of the playhead; at 288
        // px that is 72.
        recentWindow = pointX / timeToX(20);
        for (WaveWord word : waveWords) {
            updateWordRect(word);
        }

        // An empty or unreadable note file hides the view, which makes processAudio and
        // setCurrentTime return early.
        if (waveWords.isEmpty()) {
            setVisibility(GONE);
        }

    }

    @Override
    protected void onDraw(Canvas c) {
        //------背景-------
        drawGrid(c);
        // The dark track behind the notes is dropped once markFinished has been called.
        if (!finished) {
            paint.setColor(HSingApplication.getResColor(R.color.black_20));
            c.drawRect(trackRect, paint);
        }
        // Uses the same 5 ms per pixel scale as timeToX, so content x minus currentx is the
        // on-screen x.
        int currentx = (int) (currentTime / 5);//具体点
        int currentWordIndex = this.currentWordIndex;

        paint.setColor(HSingApplication.getResColor(R.color.bg_color));
        drawNoteBars(c, currentWordIndex, currentx);

        drawRecentWords(c, currentx);
        //---------画竖线--------
        paint.setColor(HSingApplication.getResColor(R.color.pure_white_10));
        // The vertical guide is drawn at 96dp, the same x as pointX.
        c.drawLine(ScreenUtil.dpToPx(96), ScreenUtil.dpToPx(14), ScreenUtil.dpToPx(96), ScreenUtil.dpToPx(91), paint);

        // Y of the row line for currentRow, the target that the dot eases toward.
        int row = topMargin + ScreenUtil.dpToPx(14) + (maxRow - currentRow + minRow) * rowSpacing;
        drawPlayhead(c, row);

        // flyView receives whether this frame is a hit and the y of the dot's target row.
        if (flyView != null)
            flyView.setFlying(hitting, row);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (flyView == null)
            return;
        flyView.setOffsetY(top);
    }

    public void discardFrom(long time) {
        // Takes back everything from time onward. Segments ending at or after time lose their hit
        // ms, notes ending at or after time lose their settled bonus, and the current note's hit
        // time restarts at zero.
        wordHitTime = 0;
        List<WaveWord> needDelGroup = new ArrayList<WaveWord>();
        for (WaveWord word : flyingWords) {
            if (word.lastTime >= time) {
                hitScore -= word.score;
                needDelGroup.add(word);
            }
        }

        if (waveWords != null) {
            for (WaveWord word : waveWords) {
                if (word.lastTime >= time) {
                    bonusScore -= word.addScore;
                    word.addScore = 0;
                }
            }
        }
        flyingWords.removeAll(needDelGroup);

        // Recomputes the score from the reduced totals with the same formula and cap as
        // processAudio.
        score = (int) (((hitScore + bonusScore) * 1.0f / totalDuration + 0.00005f) * 10000f);
        if (score > 10000)
            score = 10000;
        postInvalidate();
    }

    /**
     * 刷新当前时间和绘制
     */
    public void setCurrentTime(long currentTime) {
        if (getVisibility() != View.VISIBLE) return;
        // Truncates the ms value to int. postInvalidate lets this be called from outside the UI
        // thread.
        this.currentTime = (int) currentTime;
        postInvalidate();
    }

    public void setFlyView(FlyView flyView) {
        this.flyView = flyView;
    }
}
