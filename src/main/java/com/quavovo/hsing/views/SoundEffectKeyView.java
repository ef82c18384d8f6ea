/*
 * A panel for adjusting playback: two buttons step a key offset between -10 and +10, and two seek
 * bars set the voice and music levels. Each change the user makes is passed as a value to the
 * PlayerValueListener, if one is set. reset and setVolumes only update the controls.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.callback.PlayerValueListener;
import com.quavovo.hsing.utils.ResourceHelper;

public class SoundEffectKeyView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar musicSeekBar;
    private SeekBar humanSeekBar;
    private TextView keyText;
    private PlayerValueListener effectListener;
    /**
     * Current key offset, kept within -10 to +10 by onClick.
     */
    private int keyOffset = 0;

    public SoundEffectKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from onFinishInflate. Labels come from ResourceHelper strings and the key label
     * starts at 0.
     */
    private void bindViews() {
        TextView tvRiseAndReduceKey = (TextView) findViewById(R.id.tv_rise_reduce_key);
        tvRiseAndReduceKey.setText(ResourceHelper.getInstance().getString(R.string.rise_reduce_key));
        TextView tvHumanVoice = (TextView) findViewById(R.id.tv_human_voice);
        tvHumanVoice.setText(ResourceHelper.getInstance().getString(R.string.human_voice));
        TextView tvMusicVoice = (TextView) findViewById(R.id.tv_music_voice);
        tvMusicVoice.setText(ResourceHelper.getInstance().getString(R.string.music_voice));

        findViewById(R.id.dialog_kroom_effect_key_dn).setOnClickListener(this);
        findViewById(R.id.dialog_kroom_effect_key_up).setOnClickListener(this);
        humanSeekBar = findViewById(R.id.dialog_kroom_effect_human_sb);
        humanSeekBar.setOnSeekBarChangeListener(this);
        musicSeekBar = findViewById(R.id.dialog_kroom_effect_music_sb);
        musicSeekBar.setOnSeekBarChangeListener(this);
        keyText = findViewById(R.id.dialog_kroom_effect_key_tv);
        keyText.setText("0");
    }

    /**
     * Setting progress from code reports fromUser as false, so the listener is not told. The
     * offset change is not reported either.
     */
    public void reset() {
        keyOffset = 0;
        keyText.setText("0");
        humanSeekBar.setProgress(100);
        musicSeekBar.setProgress(100);

    }

    /**
     * Volumes are fractions scaled to progress and truncated, so 0.755 becomes 75.
     */
    public void setVolumes(float humanVolume, float musicVolume) {
        int sourceProgress = (int) (humanVolume * 100);
        int musicProgress = (int) (musicVolume * 100);
        humanSeekBar.setProgress(sourceProgress);
        musicSeekBar.setProgress(musicProgress);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_kroom_effect_key_up:
                // At the limit a press does nothing, so no callback is sent. The label adds "+"
                // only for positive values and negatives carry their own minus sign: 3 shows "+3",
                // -2 shows "-2" and 0 shows "0".
                if (keyOffset < 10) {
                    keyOffset += 1;
                    if (effectListener != null) {
                        effectListener.onPosition(keyOffset);
                    }
                    keyText.setText((keyOffset <= 0 ? "" : "+") + keyOffset);
                }
                break;
            case R.id.dialog_kroom_effect_key_dn:
                if (keyOffset > -10) {
                    keyOffset -= 1;
                    if (effectListener != null) {
                        effectListener.onPosition(keyOffset);
                    }
                    keyText.setText((keyOffset <= 0 ? "" : "+") + keyOffset);
                }
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags are reported, as progress / 100. The voice bar goes to onVolume and the
        // music bar to onSpeed; for example, progress 80 sends 0.8.
        if (effectListener != null && b) {
            if (seekBar.getId() == R.id.dialog_kroom_effect_human_sb) {
                effectListener.onVolume(i * 1.0f / 100);
            } else {
                effectListener.onSpeed(i * 1.0f / 100);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @SensorsDataInstrumented
    @Override
    public void onStopTrackingTouch(SeekBar surceSeekBar) {
        SensorsDataAutoTrackHelper.trackViewOnClick(surceSeekBar);
    }

    /**
     * May be null; callbacks are skipped while it is unset.
     */
    public void setOnKroomEffectListener(PlayerValueListener effectListener) {
        this.effectListener = effectListener;
    }
}
