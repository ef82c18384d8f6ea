/*
 * Shows a bottom panel of sound controls: pitch step buttons, a human-voice slider, a music slider
 * and a reset button, all reporting to an optional PlayerValueListener. The constructor inflates
 * the content view and wires every control. onCreate later places that view in the window, so the
 * controls exist before the dialog is shown. Pitch is held in this object and clamped to -10..+10.
 * Slider changes are forwarded only when the user moves the slider. Reset notifies the listener
 * first and then restores the local defaults.
 */
package com.quavovo.hsing.room.live.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.callback.PlayerValueListener;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.SoundEffectView;

public class SoundEffectDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Context context;
    private View contentView;
    private SeekBar m1SeekBar, m2SeekBar;
    private TextView tvPitch;
    /**
     * Current key shift in steps, kept within -10..10 by onClick; it is 0 after construction and
     * after reset.
     */
    private int pitch = 0;

    /**
     * Optional; every call site checks for null, so without a listener the controls update only
     * their own display.
     */
    private PlayerValueListener effectListener;

    public SoundEffectDialog(Context context) {
        this(context, 0, null);
    }

    /**
     * The content view is built and wired here rather than in onCreate, so resetEffects can reach
     * the controls before the dialog is first shown.
     */
    public SoundEffectDialog(Context context, int theme, SoundEffectView.OnEffectSelectedListener effectSelectedListener) {
        super(context, R.style.dialog);
        this.context = context;
        contentView = View.inflate(context, R.layout.dialog_live_sound_effect, null);
        contentView.findViewById(R.id.dialog_kroom_effect_reset).setOnClickListener(this);

        ((TextView) contentView.findViewById(R.id.dialog_kroom_effect_reset)).setText(ResourceHelper.getInstance().getString(R.string.kroom_sound_effect_reset));
        ((TextView) contentView.findViewById(R.id.tv_rise_reduce_key)).setText(ResourceHelper.getInstance().getString(R.string.rise_reduce_key));
        ((TextView) contentView.findViewById(R.id.tv_human_voice)).setText(ResourceHelper.getInstance().getString(R.string.human_voice));
        ((TextView) contentView.findViewById(R.id.tv_music_voice)).setText(ResourceHelper.getInstance().getString(R.string.music_voice));

        contentView.findViewById(R.id.dialog_kroom_effect_close).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_kroom_effect_key_dn).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_kroom_effect_key_up).setOnClickListener(this);
        m1SeekBar = (SeekBar) contentView.findViewById(R.id.dialog_kroom_effect_human_sb);
        m1SeekBar.setOnSeekBarChangeListener(this);
        m2SeekBar = (SeekBar) contentView.findViewById(R.id.dialog_kroom_effect_music_sb);
        m2SeekBar.setOnSeekBarChangeListener(this);
        tvPitch = (TextView) contentView.findViewById(R.id.dialog_kroom_effect_key_tv);
        tvPitch.setText("0");
    }

    /**
     * Restores the local defaults: pitch 0, human-voice slider at 50 and music slider at 100.
     * setProgress reports fromUser as false, so onProgressChanged does not forward these values to
     * the listener.
     */
    public void resetEffects() {
        pitch = 0;
        tvPitch.setText("0");
        m1SeekBar.setProgress(50);
        m2SeekBar.setProgress(100);
    }

    public void setEffectListener(PlayerValueListener effectListener) {
        this.effectListener = effectListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_kroom_effect_close:
                dismiss();
                break;
            case R.id.dialog_kroom_effect_key_dn:
                // Example: at pitch 1 a tap gives 0 and shows "0", while at -10 the tap is
                // ignored. The listener receives the new value before the label updates.
                if (pitch > -10) {
                    pitch--;
                    if (effectListener != null)
                        effectListener.onPosition(pitch);
                    tvPitch.setText((pitch > 0 ? "+" : "") + pitch);
                }
                break;
            case R.id.dialog_kroom_effect_key_up:
                if (pitch < 10) {
                    pitch++;
                    if (effectListener != null)
                        effectListener.onPosition(pitch);
                    // Positive values get an explicit plus sign, so 3 shows "+3"; negative values
                    // carry their own minus sign from the integer.
                    tvPitch.setText((pitch > 0 ? "+" : "") + pitch);
                }
                break;
            case R.id.dialog_kroom_effect_reset:
                // The listener is told to reset before the local state is restored.
                if (effectListener != null)
                    effectListener.onReset();
                resetEffects();
                break;
        }
        // Runs for every click, including close.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        win.setContentView(contentView);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        // The dialog slides in with the popup animation style and spans the full width at the
        // bottom, with no dim behind it.
        lp.windowAnimations = R.style.popWindow_animation;
        win.setAttributes(lp);
        win.setDimAmount(0f);
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (effectListener != null && fromUser) {
            if (seekBar.getId() == R.id.dialog_kroom_effect_human_sb)
                effectListener.onVolume(progress * 1.0f / 100);
            else
                effectListener.onSpeed(progress * 1.0f / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Tracks the slider as a click once the drag ends.
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }
}
