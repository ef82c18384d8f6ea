/*
 * Binds the MV control bar: a play button, current and total time labels, and a seek bar. User
 * actions go out as EventBus events, -35 for play or pause and -34 for a seek. The player's state
 * comes back through setPlayState, the time setters and setSeekProgress. userSeeking stops
 * playback updates from moving the thumb while the user drags it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * MV播放控制器
 *
 */
public class MvControlLayout extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // 播放/暂停按钮
    private ImageView playButton;

    // 左侧播放时间
    private TextView inTimeText;

    // 右侧播放时间
    private TextView allTimeText;

    // 进度条
    private SeekBar progressBar;

    /**
     * True from the first user-made change until tracking stops; while set, setSeekProgress
     * ignores player updates.
     */
    private boolean userSeeking = false;

    public MvControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        playButton = findViewById(R.id.mv_control_play_iv);
        inTimeText = findViewById(R.id.mv_control_recorded_intime);
        inTimeText.setText(ResourceHelper.getInstance().getString(R.string.re_start_time));
        allTimeText = findViewById(R.id.mv_control_recorded_alltime);
        allTimeText.setText(ResourceHelper.getInstance().getString(R.string.re_start_time));
        progressBar = findViewById(R.id.mv_control_progtessBar);
        playButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Views are looked up only after inflation; before that the time setters and setSeekProgress
     * skip their null views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setOnClick(OnClickListener clickListener) {
    }

    /**
     * The button's selected flag stands for the playing state, and onClick reads it.
     */
    public void setPlayState(boolean state) {
        if (state) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
    }

    public void setInTime(String time) {
        if (inTimeText != null)
            inTimeText.setText(time);
    }

    public void setAllTime(String time) {
        if (allTimeText != null)
            allTimeText.setText(time);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mv_control_play_iv) {
            // Posts the opposite of the current selected state; the button changes only when
            // setPlayState is called later.
            EventBus.EventMessage eventMessage = new EventBus.EventMessage(-35);
            eventMessage.data = !playButton.isSelected();
            EventBus.getInstance().post(eventMessage);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setSeekProgress(int progress) {
        if (userSeeking) return;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setMaxProgress(int progress) {
        if (progressBar != null) {
            progressBar.setMax(progress);
        }
    }

    /**
     * Replaces this layout's own listener, so userSeeking tracking and the -34 event stop after
     * this call.
     */
    public void setSeekLinstener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        progressBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            userSeeking = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears the flag before posting, so progress updates that follow the seek can move the
        // thumb again.
        userSeeking = false;
        if (seekBar != null) {
            EventBus.EventMessage eventMessage = new EventBus.EventMessage(-34);
            // Position in seek bar units, on the scale set by setMaxProgress.
            eventMessage.data = seekBar.getProgress();
            EventBus.getInstance().post(eventMessage);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

}
