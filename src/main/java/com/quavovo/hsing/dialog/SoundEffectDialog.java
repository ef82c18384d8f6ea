/*
 * Bottom sheet with two pages, key pitch and reverb effects, switched by swiping or by tapping two
 * tabs. Setting the pager adapter in the constructor creates both page views, so every other
 * method can rely on them. Outside callers push pitch and effect values in through the apply and
 * set methods. Key changes and resets reach the caller through the PlayerValueListener handed to
 * keyView. The reverb page's starting selection comes from the stored effect id and the user's VIP
 * state.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.PlayerValueListener;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.ViewListPagerAdapter;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.MVEditSoundEffectView;
import com.quavovo.hsing.views.SoundEffectKeyView;
import com.quavovo.hsing.views.ViewPagerFixed;

import java.util.ArrayList;

public class SoundEffectDialog extends BaseDialog implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context mContext;
    private View mContentView;

    private ImageView mKeyLine;
    private ImageView mReverbLine;
    private HSingTextXView mKeyTab;
    private HSingTextXView mReverbTab;
    private ViewPagerFixed viewPager;
    /**
     * SoundEffectPagerAdapter fills this with exactly two pages. Index 0 is keyView and index 1 is
     * reverbView, matching the tab positions used in onClick and onPageSelected.
     */
    private ArrayList<View> mPages = new ArrayList<>();

    private SoundEffectKeyView keyView;
    private MVEditSoundEffectView reverbView;
    private PlayerValueListener mListener;

    public SoundEffectDialog(Context context, MVEditSoundEffectView.OnEffectSelectedListener listener) {
        super(context, R.style.dialog);
        this.mContext = context;
        mContentView = View.inflate(context, R.layout.dialog_kroom_sound_effect, null);
        BackgroundBuilder builder = BackgroundBuilder.factory.create(mContentView);
        builder.setSolidColor(Color.parseColor("#F219161F"), 0);
        builder.setCornerRadii2(
                ScreenUtil.dpToPx(18f), ScreenUtil.dpToPx(18f), 0, 0);

        mContentView.findViewById(R.id.dialog_kroom_effect_reset).setOnClickListener(this);
        ((TextView)mContentView.findViewById(R.id.dialog_kroom_effect_reset)).setText(ResourceHelper
                .getInstance().getString(R.string.kroom_sound_effect_reset));
        mKeyLine = mContentView.findViewById(R.id.dialog_sound_effect_key_line);
        BackgroundBuilder.factory.create(mKeyLine).setSolidColor(HSingApplication.getColorById(R.color.pure_white)
                , ScreenUtil.dpToPx(1.5f));
        mReverbLine = mContentView.findViewById(R.id.dialog_sound_effect_reverb_line);
        BackgroundBuilder.factory.create(mReverbLine).setSolidColor(HSingApplication.getColorById(R.color.pure_white)
                , ScreenUtil.dpToPx(1.5f));
        mKeyTab = mContentView.findViewById(R.id.dialog_sound_effect_key);
        mKeyTab.setText(HSingApplication.getStringById(R.string.rise_reduce_key));
        mReverbTab = mContentView.findViewById(R.id.dialog_sound_effect_reverb);
        mReverbTab.setText(HSingApplication.getStringById(R.string.sound_effect));
        mKeyTab.setOnClickListener(this);
        mReverbTab.setOnClickListener(this);
        viewPager = mContentView.findViewById(R.id.dialog_sound_effect_vp);
        // Creating the adapter also creates keyView and reverbView, so this must run before
        // reverbView is used at the end of the constructor.
        viewPager.setAdapter(new SoundEffectPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        // The reverb page's starting state comes from VIP status, the effect id saved under
        // key_kroom_effect (0 when unset), and the listener that hears effect picks.
        boolean shouldFree = UserInfoManager.getInstance().getSelfUserInfo().isVip();
        int reverbId = SettingsStore.getInstance().getInt2("key_kroom_effect",0);
        reverbView.setSelection(shouldFree,reverbId,listener);
    }

    public void applyReverbLevel(int index) {
        reverbView.setSelectedIndex(index);
    }

    /**
     * An inner class, so it can fill the dialog's mPages and assign keyView and reverbView while
     * the dialog is still being constructed.
     */
    class SoundEffectPagerAdapter extends ViewListPagerAdapter {

        public SoundEffectPagerAdapter() {
            super(mPages);
            keyView = (SoundEffectKeyView)View.inflate(mContext, R.layout.dialog_kroom_sound_effect_key, null);
            reverbView = new MVEditSoundEffectView(mContext);
            reverbView.setPaddingRelative(0, ScreenUtil.dpToPx(17f), 0, 0);
            mPages.add(keyView);
            mPages.add(reverbView);
            // The list was empty when passed to super, so the pager is told that the two pages now
            // exist.
            notifyDataSetChanged();
        }
    }

    public void resetKeyEffect() {
        keyView.reset();
    }

    /**
     * The listener goes into keyView for pitch changes and is also kept so onClick can call
     * onReset. Until this runs, the reset button only resets keyView.
     */
    public void setKroomEffectListener(PlayerValueListener listener) {
        keyView.setOnKroomEffectListener(listener);
        mListener = listener;
    }

    /**
     * Sets both pitch values on the key page, and also moves the reverb selection to effectId.
     */
    public void applyKeyPitch(float musicPitch, float mvPitch, int effectId) {
        keyView.setVolumes(musicPitch, mvPitch);
        applyEffectLevel(effectId);
    }

    public void setReverbEnabled(boolean enable) {
        reverbView.setVipAllowed(enable);
    }

    public void applyEffectLevel(int effectId) {
        reverbView.setSelectedIndex(effectId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 highlights the key tab, and any other page highlights the reverb tab. The reset
        // button shows only on the key page, since tapping it resets only key settings.
        if (position == 0) {
            mKeyTab.setTextWight(HSingTextXView.TextWeight.MEDIUM);
            mKeyLine.setVisibility(View.VISIBLE);
            mKeyTab.setTextColor(HSingApplication.getColorById(R.color.pure_white));
            mReverbTab.setTextWight(HSingTextXView.TextWeight.REGULAR);
            mReverbLine.setVisibility(View.INVISIBLE);
            mReverbTab.setTextColor(HSingApplication.getColorById(R.color.pure_white_60));
            mContentView.findViewById(R.id.dialog_kroom_effect_reset).setVisibility(View.VISIBLE);
        } else {
            mReverbTab.setTextWight(HSingTextXView.TextWeight.MEDIUM);
            mReverbLine.setVisibility(View.VISIBLE);
            mReverbTab.setTextColor(HSingApplication.getColorById(R.color.pure_white));
            mKeyTab.setTextWight(HSingTextXView.TextWeight.REGULAR);
            mKeyLine.setVisibility(View.INVISIBLE);
            mKeyTab.setTextColor(HSingApplication.getColorById(R.color.pure_white_60));
            mContentView.findViewById(R.id.dialog_kroom_effect_reset).setVisibility(View.GONE);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the two tabs and the reset button register this listener, so the last branch always
        // handles the reset button.
        if (v == mKeyTab) {
            viewPager.setCurrentItem(0);
        } else if (v == mReverbTab) {
            viewPager.setCurrentItem(1);
        } else {
            if (mListener != null) {
                mListener.onReset();
            }
            resetKeyEffect();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setContentView(mContentView);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, 245dp tall, anchored to the bottom of the screen.
        lp.height = ScreenUtil.dpToPx(245);
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.popWindow_animation;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * This method and the four after it are thin aliases. updateEffect and setValue both end in
     * reverbView.setSelectedIndex.
     */
    public void setCallback(PlayerValueListener listener) {
        setKroomEffectListener(listener);
    }

    public void updateEffect(int effectId) {
        applyEffectLevel(effectId);
    }

    public void setValue(int effectId) {
        applyReverbLevel(effectId);
    }

    public void setValues(float musicPitch, float mvPitch, int effectId) {
        applyKeyPitch(musicPitch, mvPitch, effectId);
    }

    /** Whether the reverb effects can be chosen. */
    public void setSwitchChecked(boolean enabled) {
        setReverbEnabled(enabled);
    }

    /** Reverb effects follow the user's current VIP state. */
    public void refresh() {
        setReverbEnabled(UserInfoManager.getInstance().getSelfUserInfo().isVip());
    }
}
