/*
 * Shows chat comments as rows that scroll horizontally across this view in two lanes, the top half
 * and the bottom half, with at most one row per lane at a time. addMessage builds each row from a
 * name, a colon and emoji-parsed content, measures its width and queues it. A worker thread,
 * started by the constructor, checks the queue every 500 ms. When a lane flag is free it clears
 * the flag, dequeues one row, gives it a start position and posts a BarrageDisplayTask to the main
 * thread. That task animates the row across the screen, and when the animation ends it removes the
 * row and frees the lane again. onMeasure supplies centerY, which sets both the lane split and the
 * row height.
 */
package com.quavovo.hsing.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 弹幕控件
 * 弹幕分上下两行显示，每行同一时间只显示一条，滚动穿过屏幕。
 */
public class BarrageView extends ViewGroup implements Runnable {

    /**
     * One queued comment: the row holding its three text children, the top-left point where the
     * display task lays it out, the width from measureItem and the height set in addMessage.
     */
    class BarrageItem {
        LinearLayout row;
        int startX;
        int startY;
        int width;
        int height;
    }

    /**
     * 计算弹幕的宽度，表情按固定宽度计算
     */
    private void measureItem(BarrageItem item) {
        // The row must already hold its three children in order (name, colon, content), and child
        // 0 must be a UserNickTextView because its paint measures the whole string.
        EmojiUtil.SmileParseResult smileResult = EmojiUtil.parseSmilesResult(HSingApplication.getInstance(), ((TextView)item.row.getChildAt(2)).getText().toString(), 15,false);
         String content = ((TextView)item.row.getChildAt(0)).getText().toString() + ((TextView) item.row.getChildAt(1)).getText().toString()
                + (((TextView)item.row.getChildAt(2)).getText().toString());
        Rect rect = new Rect();
        ((UserNickTextView) item.row.getChildAt(0)).getPaint().getTextBounds(content, 0, content.length(), rect);
        // The base width is the combined text width measured with the name view's paint, plus the
        // fixed 45dp icon width and the 12.33dp spacing.
        item.width = rect.width() + iconWidth + spacing;
        // When emoji were found, the width of smileText, measured with the content view's paint,
        // is subtracted, and a fixed 15dp is added for each counted emoji, so each emoji counts as
        // 15dp.
        if (smileResult.count != 0) {
            String newRes = smileResult.smileText;
            ((TextView)item.row.getChildAt(2)).getPaint().getTextBounds(newRes, 0, newRes.length(), rect);
            item.width -= rect.width();
            String oldContent = ((TextView)item.row.getChildAt(2)).getText().toString();
            ((TextView)item.row.getChildAt(2)).getPaint().getTextBounds(oldContent, 0, oldContent.length(), rect);
            item.width += smileResult.count * ScreenUtil.dpToPx(15);
        }

    }

    /**
     * Construction starts the worker thread through init, so every instance runs its own loop
     * until stop() is called.
     */
    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenUtil.dpToPx(10.0F);
        init(context);
    }

    /**
     * Filled by addMessage on the caller's thread and drained by the worker thread. The
     * LinkedBlockingQueue lets both threads use it without extra locking.
     */
    Queue<BarrageItem> barrageQueue;
    private int measuredHeight;
    private final int iconWidth = ScreenUtil.dpToPx(45);
    private final int spacing = ScreenUtil.dpToPx(12.33f);

    private Context context;
    private volatile boolean stopped = false;

    private void init(Context context) {
        this.context = context;
        barrageQueue = new LinkedBlockingQueue<>();
        new Thread(this).start();
    }

    /**
     * Lane flags are cleared by the worker thread when it claims a lane and set again on the main
     * thread when that lane's animation ends. They are volatile so each thread sees the other's
     * writes.
     */
    volatile boolean topLaneFree = true;
    volatile boolean bottomLaneFree = true;
    /**
     * Half of the measured height. It is both the boundary between the lanes and the height given
     * to every row. It stays 0 until onMeasure has run.
     */
    private int centerY;

    /**
     * The worker thread must not touch views, so adding and animating the row is posted to the
     * main thread's handler.
     */
    private void showItem(BarrageItem item, boolean useTopLane) {
        ThreadPoolManager.getInstance().getMainHandler().post(new BarrageDisplayTask(this, item, useTopLane));
    }

    /**
     * The worker loop sees the flag within one 500 ms sleep, leaves, and clears the queue. Rows
     * already on screen are removed here.
     */
    public void stop() {
        stopped = true;
        removeAllViews();
    }

    /**
     * Runs on the main thread. leftLane true means the row was placed in the top lane, so that
     * lane's flag is freed when the animation ends.
     */
    class BarrageDisplayTask implements Runnable {
        final BarrageView barrageView;
        final BarrageItem item;
        final boolean leftLane;

        BarrageDisplayTask(BarrageView barrageView, BarrageItem item, boolean leftLane) {
            this.barrageView = barrageView;
            this.item = item;
            this.leftLane = leftLane;
        }

        @Override
        public void run() {
            barrageView.addView(item.row);
            // The row is measured against this view's own measured specs, but it is laid out with
            // the width computed in measureItem.
            barrageView.measureChild(item.row, barrageView.getMeasuredWidthAndState(),
                    barrageView.getMeasuredHeightAndState());
            item.row.layout(item.startX, item.startY, item.startX + item.width, item.startY + item.height);
            // For right-to-left languages the row moves from just off the left edge (-width) to
            // startX; otherwise it moves from startX to -width. In both cases it leaves the screen
            // completely.
            if (UrlConfig.isRtlLanguage()) {
                ValueAnimator va = ValueAnimator.ofInt(-item.width, item.startX);
                va.setInterpolator(new LinearInterpolator());
                // A wider row travels farther, so the duration is 6000 ms plus 3000 ms times the
                // width-to-screen ratio. For example, a 540px row on a 1080px screen lasts 6000 +
                // 1500 = 7500 ms.
                float f = 3000.0f * item.width / ScreenUtil.getScreenWidth();
                va.setDuration((long) (6000.0f + f));
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        item.row.setX(value);
                    }
                });
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After the run the row is detached, its reference is dropped, and its
                        // lane flag is set back to true so the worker can place the next queued
                        // row there.
                        barrageQueue.remove(item);
                        barrageView.removeView(item.row);
                        item.row = null;
                        if (leftLane) {
                            topLaneFree = true;
                        } else {
                            bottomLaneFree = true;
                        }
                    }
                });
                va.start();
            } else {
                // Same steps as the right-to-left branch, with the start and end X values swapped.
                ValueAnimator va = ValueAnimator.ofInt(item.startX, -item.width);
                va.setInterpolator(new LinearInterpolator());
                float f = 3000.0f * item.width / ScreenUtil.getScreenWidth();
                va.setDuration((long) (6000.0f + f));
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        item.row.setX(value);
                    }
                });
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        barrageQueue.remove(item);
                        barrageView.removeView(item.row);
                        item.row = null;
                        if (leftLane) {
                            topLaneFree = true;
                        } else {
                            bottomLaneFree = true;
                        }
                    }
                });
                va.start();
            }
        }
    }

    /**
     * Line breaks in the message are replaced and the text is trimmed before display. The row is
     * queued here, and the worker shows it later.
     */
    public void addMessage(KRoomUserInfo userInfo, String msg) {
        String message = TextUtil.replaceLineBreaks(msg).trim();
        BarrageItem item = new BarrageItem();
        if (Integer.valueOf(userInfo.getPropers().getNb_type()) == 100) {
            userInfo.isVip();
        }

        item.row = new LinearLayout(context);
        item.row.setGravity(Gravity.CENTER_VERTICAL);
        item.row.setOrientation(LinearLayout.HORIZONTAL);
        // The background drawable is looked up by the name "danmu_" plus the user's nb_type.
        // getIdentifier yields 0 when no drawable of that name exists.
        int id = getResources().getIdentifier("danmu_" + userInfo.getPropers().getNb_type(), "drawable", HSingApplication.getInstance().getPackageName());
        item.row.setBackgroundResource(id);

        UserNickTextView nameView = new UserNickTextView(context);
        nameView.setText(userInfo.getName());
        nameView.setSingleLine();
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setTextColor(0xfff7d14c);
        nameView.setTextSize(13.3f);

        HSingTextXView mhView = new HSingTextXView(context);
        mhView.setSingleLine();
        mhView.setTextColor(0xfff7d14c);
        mhView.setGravity(Gravity.CENTER_VERTICAL);
        mhView.setText("：");
        mhView.setTextSize(13.3f);

        HSingTextXView contentView = new HSingTextXView(context);
        contentView.setSingleLine();
        contentView.setTextColor(getResources().getColor(R.color.pure_white));
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), message, 15));
        contentView.setTextSize(13.3f);

        item.row.addView(nameView);
        item.row.addView(mhView);
        item.row.addView(contentView);
        // If onMeasure has not run yet, centerY is 0, and the row is queued with height 0.
        item.height = centerY;
        // Must follow the three addView calls, because measureItem reads the children at indices 0
        // to 2.
        measureItem(item);
        barrageQueue.offer(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure pass. Rows already queued keep the height they were given
        // when they were added.
        measuredHeight = getMeasuredHeight();
        centerY = measuredHeight / 2;
    }

    /**
     * Left empty on purpose. Each row is positioned by an explicit layout() call in
     * BarrageDisplayTask and then moved with setX.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void run() {

        // The else-if means at most one row is dispatched per pass, so a new row can start at most
        // once every 500 ms.
        while (!stopped) {
            if (!barrageQueue.isEmpty()) {
                if (topLaneFree) {
                    // The flag is cleared before the poll, so the next pass cannot give this lane
                    // to a second row while the posted task is still pending.
                    topLaneFree = false;
                    BarrageItem item = barrageQueue.poll();
                    // Centers the row vertically inside the top half. With a height of 200,
                    // centerY is 100, the row height is 100 and startY is 0. The bottom lane then
                    // starts at 100.
                    item.startY = (centerY - item.height) / 2;
                    item.startX = ScreenUtil.getScreenWidth();
                    showItem(item, true);
                } else if (bottomLaneFree) {
                    bottomLaneFree = false;
                    BarrageItem item = barrageQueue.poll();
                    item.startY = centerY + (centerY - item.height) / 2;
                    item.startX = ScreenUtil.getScreenWidth();
                    showItem(item, false);
                }
            }
            // An interrupt is only logged. The loop keeps running until stopped is set.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Runs once the loop has exited, so any rows queued after stop are never shown.
        barrageQueue.clear();
    }

    /**
     * Delegates directly to addMessage.
     */
    public void addBarrage(KRoomUserInfo userInfo, String msg) {
        addMessage(userInfo, msg);
    }
}
