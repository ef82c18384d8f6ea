/*
 * Shows a treasure icon with a stroked countdown label, both built in code, and counts down once
 * per second on a Handler. Each refresh writes count and countdown into the KRoomHandler
 * singleton, sets the icon alpha and label, and may report an open or closed state to the
 * callback. update() supplies outside values; each tick re-enters refreshTreasure with countdown
 * lowered by one. stop() ends ticking and callbacks and returns what was left.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.KRoomHandler;

public class TreasureLayout extends RelativeLayout{
    private Callback callback;
    private StrokeTextView timeText;
    private ImageView icon;
    private Context context;

    /**
     * Created without a Looper argument, so its messages run on the thread that built the view.
     */
    private Handler ticker;

    /**
     * Last values passed to refreshTreasure; the ticker and getTreasureInfo read them.
     */
    private int countdown;
    private int count;
    public TreasureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public void setupViews() {
        LayoutParams iconParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        icon = new ImageView(context);
        icon.setBackgroundResource(R.drawable.kroom_treasure);
        icon.setLayoutParams(iconParams);

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative margin sets the label 1dp past the bottom edge.
        params.bottomMargin = -ScreenUtil.dpToPx(1f);
        timeText = new StrokeTextView(context);
        timeText.setTextColor(getResources().getColor(R.color.pure_white));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeText.setStrokeColor(getResources().getColor(R.color.treasure_txt));
        timeText.setStrokeTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeText.setStrokeWidth(ScreenUtil.dpToPx(2f));
        timeText.setGravity(Gravity.CENTER);
        timeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        timeText.setLayoutParams(params);


        addView(icon);
        addView(timeText);

        ticker = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Example: countdown 3 makes this call refreshTreasure(count, 2, true).
                refreshTreasure(count, --countdown, true);
            }
        };

    }

    /**
     * After this, ticker is null, so refreshTreasure schedules no more ticks, and the callback is
     * gone. The remaining countdown is returned to the caller.
     */
    public int stop() {
        ticker.removeCallbacksAndMessages(null);
        ticker = null;
        callback = null;
        return countdown;
    }

    public void update(int count, int countdown) {
        refreshTreasure(count, countdown, false);

    }

    public void refreshTreasure(int count, int countdown, boolean isCountdown) {
        // 保存宝箱数据
        KRoomHandler.getInstance().setTreasureCount(count);
        KRoomHandler.getInstance().setTreasureTime(countdown);

        this.countdown = countdown;
        this.count = count;

        if (count > 0) {
            icon.setAlpha(1f);

            if (this.countdown > 0) {
                String [] showTimes = TimeFormatUtil.splitDurationMs(countdown);
                timeText.setText(String.format("%s:%s", showTimes[0], showTimes[1]));

                if (ticker != null) {
                    // Clearing pending messages before sending keeps at most one tick queued, so
                    // repeated update() calls don't speed up the countdown.
                    ticker.removeCallbacksAndMessages(null);
                    ticker.sendEmptyMessageDelayed(0, 1000);
                }
                // Ticks pass isCountdown true, so the closed state is reported only on outside
                // updates, not every second.
                if(!isCountdown && callback != null) callback.onStateChanged(false);
            } else {
                timeText.setText(ResourceHelper.getInstance().getString(R.string.get_treasure));
                // Reached when a tick or update brings countdown to 0 or below. No tick is
                // scheduled, so counting stops here; for example, a tick from 1 lands here with 0.
                if(callback != null) callback.onStateChanged(true);
            }
        } else {
            icon.setAlpha(0.5f);
            timeText.setText("");
            if(!isCountdown && callback != null) callback.onStateChanged(false);
        }
    }

    /**
     * Returns a new array of {count, countdown}.
     */
    public int[] getTreasureInfo() {
        return new int[] {
                count,      //宝箱数
                countdown   //宝箱倒计时
        };
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void onStateChanged(boolean isOpen);
    }

}
