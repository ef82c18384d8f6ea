/*
 * Shows ten sound effect buttons, five always free and five gated by a VIP flag, and reports taps
 * to a listener. The constructor inflates the layout and wires the buttons. setData stores the VIP
 * flag and listener, wires the buttons again so their free flags match that flag, and highlights
 * the starting effect. A tap only notifies the listener; the highlight moves when the caller
 * passes the new index to updateSelection.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResourceHelper;

public class SoundEffectView extends LinearLayout{

    private View rootView;
    private boolean lightStyle;
    private TextView soundEffectTv;
    private TextView vipEffectTv;

    /**
     * Effect name strings, kept in step with effectViewIds: entry i labels the button with id
     * effectViewIds[i], and i is the position the listener receives.
     */
    public static int[] effectNameResIds = new int[] {
            R.string.record_room,
            R.string.ktv,
            R.string.concert,
            R.string.hall,
            R.string.noraml_effect,
            R.string.psychedelic,
            R.string.vast,
            R.string.intangible,
            R.string.distant,
            R.string.pleasant_hearded
    };

    /**
     * Index of the highlighted button; -1 means none, and any index outside 0 to 9 also leaves
     * every button drawn as unselected.
     */
    private int selectedIndex = -1;
    /**
     * Filled by bindViews, which indexes this array and both id arrays with the same i, so all
     * three must have the same length.
     */
    private TextView[] effectViews = new TextView[10];
    private int[] effectViewIds = new int[] {
            R.id.dialog_sound_effect_recordstudio,
            R.id.dialog_sound_effect_ktv,
            R.id.dialog_sound_effect_concert,
            R.id.dialog_sound_effect_hall,
            R.id.dialog_sound_effect_normal,
            R.id.dialog_sound_effect_vip1,
            R.id.dialog_sound_effect_vip2,
            R.id.dialog_sound_effect_vip3,
            R.id.dialog_sound_effect_vip4,
            R.id.dialog_sound_effect_vip5
    };

    OnEffectSelectedListener listener;
    private boolean vipUnlocked;
    private boolean isKroom;

    public SoundEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates into this view itself, and looks up rootView before bindViews because the button
     * lookups go through rootView.
     */
    private void initView(Context context) {
        int layoutId;
        if (isKroom) {
            layoutId = R.layout.layout_kroom_sound_effect;
        } else {
            layoutId = R.layout.layout_sound_effect;
        }
        LayoutInflater.from(context).inflate(layoutId, this);
        rootView = findViewById(R.id.total_llayout);
        bindViews();
    }

    /**
     * bindViews runs again here so the VIP buttons store the new vipUnlocked value in their tags.
     * updateSelection then restyles the buttons, except when effectNamePosition already equals the
     * selection, such as -1 on a fresh view, in which case nothing is restyled.
     */
    public void setData(boolean vipUnlocked, int effectNamePosition, OnEffectSelectedListener onEffectSelectedListener) {
        this.vipUnlocked = vipUnlocked;
        this.listener = onEffectSelectedListener;
        bindViews();
        updateSelection(effectNamePosition);
    }

    public void bindViews() {
        soundEffectTv = (TextView) findViewById(R.id.sound_effect_tv);
        soundEffectTv.setText(ResourceHelper.getInstance().getString(R.string.sound_effect));
        vipEffectTv = (TextView) findViewById(R.id.vip_effect_tv);
        vipEffectTv.setText(ResourceHelper.getInstance().getString(R.string.vip_effect));
        for (int i = 0; i < effectViewIds.length; i++) {
            effectViews[i] = (TextView) rootView.findViewById(effectViewIds[i]);
            // The index is stored under a key equal to the view's own id, so onClick reads it back
            // with v.getId().
            effectViews[i].setTag(effectViews[i].getId(), i);
            effectViews[i].setText(ResourceHelper.getInstance().getString(effectNameResIds[i]));
            // Buttons 0 to 4 are always free; buttons 5 to 9 are free only if vipUnlocked was true
            // when this loop ran.
            if (i < 5) {
                effectViews[i].setTag(R.id.tag_id_position, true);
            } else {
                effectViews[i].setTag(R.id.tag_id_position, vipUnlocked);
            }
            effectViews[i].setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int index = (int) v.getTag(v.getId());
                    boolean isFree = (boolean) v.getTag(R.id.tag_id_position);
                    // A tap on the highlighted effect is ignored. selectedIndex is not changed
                    // here, so repeated taps on another effect keep notifying until
                    // updateSelection is called.
                    if (index != selectedIndex) {
                        listener.onEffectSelected(index, isFree);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public void updateSelection(int position) {
        // Because of this early return, a palette change from setLayoutStyle reaches the buttons
        // only on a call with a different position.
        if (selectedIndex == position) return;
        selectedIndex = position;
        for (int i = 0; i < effectViewIds.length; i++) {
            // Example: position 2 gives button 2 the selected text color and background, and every
            // other button the light or dark unselected pair, chosen by lightStyle.
            if (i == selectedIndex) {
                effectViews[i].setTextColor(HSingApplication.getResColor(R.color.orange));
                effectViews[i].setBackgroundResource(R.drawable.shape_sound_effect_check);
            } else {
                if (lightStyle) {
                    effectViews[i].setTextColor(getResources().getColor(R.color.dark_gray));
                    effectViews[i].setBackgroundResource(R.drawable.shape_sound_effect_white_uncheck);
                } else {
                    effectViews[i].setTextColor(getResources().getColor(R.color.pure_white_80));
                    effectViews[i].setBackgroundResource(R.drawable.shape_sound_effect_normal);
                }
            }
        }
    }

    /**
     * Colors the inflated root layout instead of this outer LinearLayout.
     */
    @Override
    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setIsKroom(boolean isKroom) {
        this.isKroom = isKroom;
    }

    /**
     * The container and the two header texts change right away; unselected buttons take the new
     * palette only at the next updateSelection that changes position.
     */
    public void setLayoutStyle(boolean lightStyle) {
        this.lightStyle = lightStyle;
        if (lightStyle) {
            setBackgroundColor(getResources().getColor(R.color.pure_white));
            soundEffectTv.setTextColor(getResources().getColor(R.color.black));
            vipEffectTv.setTextColor(getResources().getColor(R.color.black));
        } else {
            setBackgroundColor(getResources().getColor(R.color.dark_theme));
            soundEffectTv.setTextColor(getResources().getColor(R.color.pure_white));
            vipEffectTv.setTextColor(getResources().getColor(R.color.pure_white));
        }
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(int position, boolean isFree);
    }
}
