/*
 * Full-width dialog anchored at the bottom of the screen for live sound settings: a key shift of
 * -10 to +10 steps, a voice seek bar, a music seek bar and, when type is 1, a SoundEffectView of
 * effect choices. Changes made by the user go straight to the PlayerValueListener given to
 * setEffectListener; without one, the controls only update the dialog. The reset button calls the
 * listener's onReset and then reset(), which restores the controls without reporting each value.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.graphics.Color;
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
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.SoundEffectView;

public class SoundEffectDialog2 extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private View contentView;
	private TextView keyText;
	private SeekBar humanSeekBar, musicSeekBar;
	private SoundEffectView effectView;
	private PlayerValueListener effectListener;
	/**
	 * Current key shift in steps, kept between -10 and 10 by the key buttons and shown in keyText.
	 */
	private int pitch;
	private Context context;
	/**
	 * 1 shows the effect picker; any other value shows a blank spacer instead.
	 */
	private int type = 0;

	public SoundEffectDialog2(Context context)
	{
		// Type 0 with no effect listener, so the effect view stays hidden.
		this(context, 0, null);
	}

	public SoundEffectDialog2(Context context, int type, SoundEffectView.OnEffectSelectedListener listener)
	{
		super(context, R.style.dialog);
		pitch = 0;
		this.type = type;
		this.context = context;
		contentView = View.inflate(context, R.layout.dialog_ktv_sound_effect, null);

		// The background is drawn in code: one solid colour with two 18 dp corner radii and two
		// zero radii.
		BackgroundBuilder cornerBuilder = BackgroundBuilder.ShapeBuilder.setView(contentView);
		cornerBuilder.setSolidColor(Color.parseColor("#F219161F"), 0);
		cornerBuilder.setCornerRadii2(ScreenUtil.dpToPx(18), ScreenUtil.dpToPx(18), 0, 0);
		contentView.findViewById(R.id.dialog_kroom_effect_reset).setOnClickListener(this);

		((TextView)contentView.findViewById(R.id.dialog_kroom_effect_reset)).setText(ResourceProvider.getInstance().getString(R.string.kroom_sound_effect_reset));
		((TextView) contentView.findViewById(R.id.tv_rise_reduce_key)).setText(ResourceProvider.getInstance().getString(R.string.rise_reduce_key));
		((TextView) contentView.findViewById(R.id.tv_human_voice)).setText(ResourceProvider.getInstance().getString(R.string.human_voice));
		((TextView) contentView.findViewById(R.id.tv_music_voice)).setText(ResourceProvider.getInstance().getString(R.string.music_voice));

		contentView.findViewById(R.id.dialog_kroom_effect_close).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_kroom_effect_key_dn).setOnClickListener(this);
		contentView.findViewById(R.id.dialog_kroom_effect_key_up).setOnClickListener(this);
		View blankView = contentView.findViewById(R.id.blank_view);
		effectView = contentView.findViewById(R.id.sound_effect);
		// For type 1, the effect view gets the user's VIP flag, starting selection 0 and the
		// caller's listener, and its VIP label is then hidden.
		if (this.type == 1)
		{
			blankView.setVisibility(View.GONE);
			effectView.setVisibility(View.VISIBLE);
			boolean isVip = UserInfoManager.getInstance().getSelfUserInfo().isVip();
			effectView.setLayoutStyle(true);
			effectView.setData(isVip, 0, listener);
			effectView.findViewById(R.id.vip_effect_tv).setVisibility(View.GONE);
		}
		else
		{
			blankView.setVisibility(View.VISIBLE);
			effectView.setVisibility(View.GONE);
		}

		humanSeekBar = (SeekBar) contentView.findViewById(R.id.dialog_kroom_effect_human_sb);
		humanSeekBar.setOnSeekBarChangeListener(this);
		musicSeekBar = (SeekBar) contentView.findViewById(R.id.dialog_kroom_effect_music_sb);
		musicSeekBar.setOnSeekBarChangeListener(this);
		keyText = (TextView) contentView.findViewById(R.id.dialog_kroom_effect_key_tv);
		keyText.setText("0");
	}

	/**
	 * Restores key 0, voice at 100, music at 50 and effect 0, the effect even when its view is
	 * hidden. setProgress reaches onProgressChanged with fromUser false, so the listener is not
	 * told; onClick calls onReset for that.
	 */
	public void reset()
	{
		pitch = 0;
		keyText.setText("0");
		humanSeekBar.setProgress(100);
		musicSeekBar.setProgress(50);
		effectView.updateSelection(0);
	}

	public void setEffectListener(PlayerValueListener effectListener)
	{
		this.effectListener = effectListener;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.dialog_kroom_effect_reset:
				if (effectListener != null)
					effectListener.onReset();
				reset();
				break;
			case R.id.dialog_kroom_effect_close:
				dismiss();
				break;
			case R.id.dialog_kroom_effect_key_dn:
				// Each tap moves one step; at -10 the tap does nothing and sends no event. The
				// label adds "+" only for positive values: 3 shows as "+3", 0 as "0" and -2 as
				// "-2".
				if (pitch > -10)
				{
					pitch--;
					if (effectListener != null)
					{
						effectListener.onPosition(pitch);
					}
					keyText.setText((pitch > 0 ? "+" : "") + pitch);
				}
				break;
			case R.id.dialog_kroom_effect_key_up:
				// The upper limit works the same way: at 10 the tap is ignored.
				if (pitch < 10)
				{
					pitch++;
					if (effectListener != null)
					{
						effectListener.onPosition(pitch);
					}
					keyText.setText((pitch > 0 ? "+" : "") + pitch);
				}
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Full width and wrapped height, anchored at the bottom, with popWindow_animation for entering
	 * and leaving.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setContentView(contentView);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.gravity = Gravity.BOTTOM;
		wlp.windowAnimations = R.style.popWindow_animation;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	/**
	 * Only drags by the user are forwarded, scaled by 100, so progress 50 becomes 0.5f. The voice
	 * bar goes to onVolume; any other bar, here the music bar, goes to onSpeed.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (effectListener != null && fromUser)
		{
			if (seekBar.getId() == R.id.dialog_kroom_effect_human_sb)
			{
				effectListener.onVolume(progress * 1.0f / 100);
			}
			else
			{
				effectListener.onSpeed(progress * 1.0f / 100);
			}
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Records the seek bar for analytics once the user lets go.
		SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
	}
}
