/*
 * Shows a bottom sheet for choosing a sound effect level: the constructor inflates the layout,
 * gives it a tinted background with two rounded corners, and hands the starting level, enable flag
 * and selection listener to the effect view, which reports choices to that listener itself.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.MVEditSoundEffectView;

public class SoundEffectDialog3 extends BaseDialog{

    private MVEditSoundEffectView effectView;
    private int soundEffectLevel = 0;
    private MVEditSoundEffectView.OnEffectSelectedListener listener;
    private View rootView;

    public SoundEffectDialog3(Context context, int soundEffectLevel, MVEditSoundEffectView.OnEffectSelectedListener listener, boolean isEnable) {
        super(context, R.style.dialog);
        this.soundEffectLevel = soundEffectLevel;
        this.listener = listener;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        rootView = View.inflate(context, R.layout.dialog_sound_effect, null);
        BackgroundBuilder shapeBuilder = BackgroundBuilder.Companion.from(rootView);
        shapeBuilder.setSolidColor(Color.parseColor("#F2191834"), 0);
        // Two of the four corner radii are 15 dp and the other two 0.
        shapeBuilder.setCornerRadii2(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(15), 0, 0);
        effectView = (MVEditSoundEffectView) rootView.findViewById(R.id.sound_effect_view);
        // The flag, level and listener are passed together here; afterwards setEffectLevel and
        // setEffectEnabled change the level and the flag on the same view.
        effectView.setSelection(isEnable, this.soundEffectLevel, this.listener);
        HSingTextXView tv = (HSingTextXView) rootView.findViewById(R.id.sound_effect_tv);
        tv.setText(HSingApplication.getResString(R.string.sound_effect));
    }

    public void setEffectLevel(int soundEffectLevel) {
        effectView.setSelectedIndex(soundEffectLevel);
    }

    public void setEffectEnabled(boolean isEnable) {
        effectView.setVipAllowed(isEnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setContentView(rootView);
        WindowManager.LayoutParams params = win.getAttributes();
        // Full width, 288 dp tall, pinned to the bottom of the screen with the content behind
        // dimmed to 60%.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(288);
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.6f;
        win.setAttributes(params);
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
