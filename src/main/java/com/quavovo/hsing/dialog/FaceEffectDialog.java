/*
 * A bottom-anchored dialog with two ViewPager pages, a beauty-effect list at page 0 and a filter
 * list at page 1, plus one percent slider that adjusts whichever item is selected. Picks made in
 * the two child views come back through onEffectSelected and onFilterSelected. Those methods
 * forward the pick to the listeners given in bindEffect, load that item's stored strength into the
 * slider and show the slider panel. Moving the slider sends progress/100 to the effect manager on
 * each change and writes it to PreferenceStore when the drag ends, under a key built from the mode
 * plus the filter name or beauty ordinal. setMode and bindEffect are meant to be called after
 * construction, before the user selects anything.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.faceunity.a;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.BeautyEffectItem;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.PreferenceStore;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ViewListPagerAdapter;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.BeautyEffectLayout;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.FaceEffectView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dialog is the listener for its own tabs, panels and child views, so every selection passes
 * through here before it reaches the outside listeners.
 */
public class FaceEffectDialog extends BaseDialog implements View.OnClickListener, BeautyEffectLayout.EffectChangeListener, FaceEffectView.OnFilterSelectListener {

    private RTLSupportViewPager viewPager;
    private RelativeLayout smoothLayout;
    private ConstraintLayout titleLayout;
    private ImageView indicatorLine;
    private TextView filterTab;
    private TextView beautyTab;

    private BeautyEffectLayout beautyView;
    private SeekBar smoothSeekBar;
    private TextView smoothValueText;
    private FaceEffectView filterView;

    /**
     * Shared with the pager adapter, and the order of insertion sets the page index: the beauty
     * view is page 0 and the filter view is page 1.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Name of the current filter; "origin" means no filter and hides the slider, and any other
     * name is appended to getFilterKey() to form that filter's strength key.
     */
    private String effectKey = "origin";
    /**
     * Ordinal of the last selected BeautyEffectItem.EFFECT_TYPE; it is appended to getBeautyKey()
     * to form that effect's strength key.
     */
    private int beautyType = 0;
    /**
     * Picks the storage key family in getFilterKey and getBeautyKey; it stays 0 until setMode is
     * called.
     */
    private int mode;
    /**
     * Page currently shown; 1 makes the slider act on the filter, and any other value makes it act
     * on the selected beauty type.
     */
    private int tabIndex = 0;
    private a effectManager;

    /**
     * Both outside listeners stay null until bindEffect runs.
     */
    private FaceEffectView.OnFilterSelectListener filterListener;
    private BeautyEffectLayout.EffectChangeListener beautyListener;
    private EffectPagerAdapter pagerAdapter;
    private ConfirmDialog resetDialog;
    private View rootView;

    public FaceEffectDialog(Context context, a effectManager) {
        super(context, R.style.KRoomModeDialog);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.effectManager = effectManager;
        // Building the adapter inflates beautyView and filterView and fills pageViews, so this has
        // to come before anything that uses those views; mode is still 0 here, so the beauty view
        // first gets the mode-0 key.
        this.pagerAdapter = new EffectPagerAdapter();
        rootView = View.inflate(context, R.layout.dialog_face_effect, null);
        this.smoothLayout = (RelativeLayout) rootView.findViewById(R.id.smooth_rl);
        // A tap on the root layout dismisses the dialog. The panel, title and pager get this same
        // listener, so taps on them land in the default branch of onClick and stop there instead
        // of reaching the root.
        rootView.findViewById(R.id.ly_root).setOnClickListener(this);
        smoothLayout.setOnClickListener(this);
        BackgroundBuilder smoothBuilder = BackgroundBuilder.Companion.from(this.smoothLayout);
        smoothBuilder.setSolidColor(Color.parseColor("#231D27"), 0.0F);
        // Top corners are rounded by 15dp and the bottom corners stay square.
        smoothBuilder.setCornerRadii2(ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(15.0F), 0.0F, 0.0F);
        this.titleLayout = rootView.findViewById(R.id.title_cl);
        this.titleLayout.setOnClickListener(this);
        BackgroundBuilder titleBuilder = BackgroundBuilder.Companion.from(this.titleLayout);
        titleBuilder.setSolidColor(Color.parseColor("#231D27"), 0.0F);
        // The title's top corners are 15dp while the slider panel is hidden; each place that shows
        // the panel sets them to 0, and each place that hides it sets them back.
        titleBuilder.setCornerRadii2(ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(15.0F), 0.0F, 0.0F);
        this.viewPager = rootView.findViewById(R.id.view_pager);
        this.viewPager.setOnClickListener(this);

        this.viewPager.setAdapter(this.pagerAdapter);
        // This runs before the page listener is registered, so the first tab styling comes from
        // the layout and not from onPageSelected.
        this.viewPager.setCurrentItem(0);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // tabIndex is updated first so that later slider callbacks take the branch that
                // matches the new page.
                tabIndex = position;
                // Page 0 is the beauty view, so the beauty tab turns white and bold, the filter
                // tab turns grey, and the indicator's start and end are both pinned to the beauty
                // tab's id.
                if (position == 0) {
                    filterTab.setTextColor(Color.parseColor("#939393"));
                    filterTab.getPaint().setFakeBoldText(false);
                    beautyTab.setTextColor(getContext().getResources().getColor(R.color.pure_white));
                    beautyTab.getPaint().setFakeBoldText(true);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) indicatorLine.getLayoutParams();
                    params.endToEnd = params.startToStart = beautyTab.getId();
                    indicatorLine.setLayoutParams(params);
                } else {
                    beautyTab.setTextColor(Color.parseColor("#939393"));
                    beautyTab.getPaint().setFakeBoldText(false);
                    filterTab.setTextColor(getContext().getResources().getColor(R.color.pure_white));
                    filterTab.getPaint().setFakeBoldText(true);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) indicatorLine.getLayoutParams();
                    params.endToEnd = params.startToStart = filterTab.getId();
                    indicatorLine.setLayoutParams(params);
                }

                // After a page switch the slider is hidden until an item on the new page is
                // selected, because its value belongs to an item on the other page.
                smoothLayout.setVisibility(View.INVISIBLE);
                BackgroundBuilder titleBuilder = BackgroundBuilder.Companion.from(titleLayout);
                titleBuilder.setSolidColor(Color.parseColor("#231D27"), 0.0F);
                titleBuilder.setCornerRadii2(ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(15.0F), 0.0F, 0.0F);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These views are assigned after the page listener is registered; the listener reads them
        // only when a later page change fires.
        this.indicatorLine = rootView.findViewById(R.id.line);
        this.filterTab = rootView.findViewById(R.id.tv_filter);
        this.filterTab.setOnClickListener(this);
        this.filterTab.setText(ResourceHelper.getInstance().getString(R.string.effect_filter));
        this.beautyTab = rootView.findViewById(R.id.tv_beauty);
        this.beautyTab.setOnClickListener(this);
        this.beautyTab.setText(ResourceHelper.getInstance().getString(R.string.effect_beauty));

        this.smoothSeekBar = (SeekBar) rootView.findViewById(R.id.smoothing_volumn_bar);
        this.smoothValueText = (TextView) rootView.findViewById(R.id.smoothing_tv);
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Android also calls this for a programmatic setProgress that changes the value,
                // so loading a stored strength into the bar sends it to the manager as well. The
                // strength sent is progress/100, so 45 becomes 0.45f.
                smoothValueText.setText(progress + "%");
                if (tabIndex == 1) {
                    // Inside this listener, effectManager is the captured constructor parameter
                    // and not the field, so release() does not stop these calls.
                    effectManager.Z0(progress * 1.0f / 100);
                } else {

                    // On the beauty page the call is chosen by beautyType; an ordinal that matches
                    // none of these branches changes nothing.
                    if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_WHITE.ordinal()) {
                        effectManager.U0(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_SMOOTH.ordinal()) {
                        effectManager.P0(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE1.ordinal()) {
                        effectManager.T0(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_BIG_EYE.ordinal()) {
                        effectManager.Y0(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE2.ordinal()) {
                        effectManager.R0(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE3.ordinal()) {
                        effectManager.S0(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_RED.ordinal()) {
                        effectManager.h1(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_TOOTH.ordinal()) {
                        effectManager.k1(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_LIGHT_EYE.ordinal()) {
                        effectManager.X0(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_JAW.ordinal()) {
                        effectManager.c1(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_NOSE.ordinal()) {
                        effectManager.e1(progress * 1.0f / 100);
                    } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_MOUTH.ordinal()) {
                        effectManager.d1(progress * 1.0f / 100);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A click event with a fixed click_content label is reported only in mode 0, on
                // the beauty page, with the smoothing type selected.
                if (mode == 0) {
                    if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_SMOOTH.ordinal() && tabIndex == 0) {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("click_content", "录制MV预览页-美颜调整磨皮");
                        ReportUtil.trackAppClick(properties);
                    }
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (tabIndex == 1) {
                    // The value is stored only when the drag ends. In mode 0 with filter "ziran1"
                    // at progress 35, 0.35f is written under "key_filtre_mv2ziran1".
                    PreferenceStore.getInstance().putFloat2(getFilterKey() + effectKey, seekBar.getProgress() * 1.0f / 100);
                } else {
                    // In mode 0 with beauty ordinal 2, the key is "key_beauty_mv2";
                    // beautyView.refresh() runs after the write.
                    PreferenceStore.getInstance().putFloat2(getBeautyKey() + beautyType, seekBar.getProgress() * 1.0f / 100);
                    beautyView.refresh();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        this.resetDialog = new ConfirmDialog(context);
        this.resetDialog.setMessage(ResourceHelper.getInstance().getString(R.string.reset_beauty));
        this.resetDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.reset), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int which) {

                // The loop starts at 1, so ordinal 0 is never reset. Each listed type has its
                // default written, then read back and applied: 0.5 for white and smooth, 0.45 for
                // face1, 0.3 for big eye, 0.1 for face3, 0 for the others. These match the
                // defaults in onEffectSelected.
                for (int i = 1; i < BeautyEffectItem.EFFECT_TYPE.values().length; i++) {
                    if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_WHITE.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.5F);
                        effectManager.U0(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.5F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_SMOOTH.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.5F);
                        effectManager.P0(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.5F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE1.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.45F);
                        effectManager.T0(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.45F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_BIG_EYE.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.3F);
                        effectManager.Y0(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.3F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE2.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.0F);
                        effectManager.R0(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.0F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE3.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.1F);
                        effectManager.S0(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.1F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_RED.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.0F);
                        effectManager.h1(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.0F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_TOOTH.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.0F);
                        effectManager.k1(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.0F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_LIGHT_EYE.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.0F);
                        effectManager.X0(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.0F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_JAW.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.0F);
                        effectManager.c1(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.0F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_NOSE.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.0F);
                        effectManager.e1(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.0F));
                    } else if (i == BeautyEffectItem.EFFECT_TYPE.TYPE_MOUTH.ordinal()) {
                        PreferenceStore.getInstance().putFloat2(getBeautyKey() + i, 0.0F);
                        effectManager.d1(PreferenceStore.getInstance().getFloat2(getBeautyKey() + i, 0.0F));
                    }
                }
                // After the reset, the selection moves to TYPE_WHITE and the outside listener is
                // told directly, which skips this dialog's onEffectSelected. The slider then shows
                // (int)(0.5 * 100) = 50, and setProgress also calls U0 through onProgressChanged
                // if the bar held a different value.
                beautyType = BeautyEffectItem.EFFECT_TYPE.TYPE_WHITE.ordinal();
                beautyListener.onEffectSelected(beautyType, true);
                int value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.5F) * 100);
                smoothValueText.setText(value + "%");
                smoothSeekBar.setProgress(value);
                smoothLayout.setVisibility(View.VISIBLE);
                BackgroundBuilder builder = BackgroundBuilder.Companion.from(titleLayout);
                builder.setSolidColor(Color.parseColor("#231D27"), 0.0F);
                builder.setCornerRadii2(0.0F, 0.0F, 0.0F, 0.0F);
                resetDialog.dismiss();
            }
        });
        this.resetDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int which) {
                resetDialog.dismiss();
            }
        });

    }

    /**
     * Only passes the type to the beauty view; beautyType and the slider are updated when the view
     * reports the pick back through onEffectSelected.
     */
    public void chooseBeauty(int type) {
        this.beautyView.setChoose(type);
    }

    public void release() {
        this.effectManager = null;
    }

    public void applyFilter(String filter) {
        this.filterView.setSelectedFilter(filter);
    }

    /**
     * Prefix of the filter keys for each mode: the selected filter name is stored under the bare
     * key, and each filter's strength under the key plus its name. Modes 0, 2 and 1 are checked in
     * that order, and any other mode shares the last key.
     */
    public String getFilterKey() {
        if (mode == 0) {
            return "key_filtre_mv2";
        } else if (mode == 2) {
            return "key_filtre_video2";
        } else if (mode == 1) {
            return "key_filtre_live2";
        }
        return "key_filtre_new_live2";
    }

    /**
     * Beauty strengths are stored under this prefix plus the effect ordinal, with the same mode
     * mapping as getFilterKey.
     */
    public String getBeautyKey() {
        if (mode == 0) {
            return "key_beauty_mv";
        } else if (mode == 2) {
            return "key_beauty_video";
        } else if (mode == 1) {
            return "key_beauty_live";
        }
        return "key_beauty_new_live";
    }

    /**
     * The filter view gets this dialog as its listener, so its picks go through onFilterSelected
     * before reaching the given listener. This has to run before any selection, because
     * onFilterSelected and onEffectSelected call the stored listeners without a null check.
     */
    public void bindEffect(String effect, FaceEffectView.OnFilterSelectListener listener,
                           BeautyEffectLayout.EffectChangeListener beautyListener, boolean hideVip) {
        this.effectKey = effect;
        this.filterListener = listener;
        this.beautyListener = beautyListener;
        this.filterView.applyFilter(hideVip, effect, this);
        this.beautyView.setHideVip(hideVip);
    }

    /**
     * The key is sent to beautyView again because the adapter gave it the mode-0 key during
     * construction; a slider value already loaded is not read again.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.beautyView.setSmoothKey(getBeautyKey());
    }

    /**
     * The same flag goes to setHideVip on both child views.
     */
    public void setEffectsEnabled(boolean enabled) {
        this.filterView.setHideVip(enabled);
        this.beautyView.setHideVip(enabled);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Tab ids map to page indexes: filter is page 1 and beauty is page 0.
        switch (v.getId()) {
            case R.id.tv_filter:
                this.viewPager.setCurrentItem(1);
                break;
            case R.id.tv_beauty:
                this.viewPager.setCurrentItem(0);
                break;
            case R.id.ly_root:
                this.dismiss();
                break;
            default:
                break;
        }
        // Every click is tracked, including taps that fall through to the default branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = this.getWindow();
        win.setContentView(this.rootView);
        WindowManager.LayoutParams lp = win.getAttributes();
        // The window is full-width, as tall as its content, anchored to the bottom, and dimAmount
        // 0 keeps the content behind it from being darkened.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0;
        win.setAttributes(lp);
        // Clearing FLAG_ALT_FOCUSABLE_IM makes the window's input-method behaviour follow its
        // normal focusability.
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onFilterSelected(String filter, boolean add) {
        // Every callback is forwarded first; a deselection (add false) is only forwarded and
        // leaves the slider and the stored filter as they are.
        this.filterListener.onFilterSelected(filter, add);
        if (add) {
            this.effectKey = filter;
            // The chosen filter name is stored under the bare filter key, without any suffix.
            PreferenceStore.getInstance().putString2(getFilterKey(), this.effectKey);
            if (this.effectKey.equals("origin")) {
                this.smoothLayout.setVisibility(View.INVISIBLE);
                BackgroundBuilder builder = BackgroundBuilder.Companion.from(this.titleLayout);
                builder.setSolidColor(Color.parseColor("#231D27"), 0.0F);
                builder.setCornerRadii2(ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(15.0F), 0.0F, 0.0F);
            } else {
                // 有slip的情况
                this.smoothLayout.setVisibility(View.VISIBLE);
                BackgroundBuilder builder = BackgroundBuilder.Companion.from(this.titleLayout);
                builder.setSolidColor(Color.parseColor("#231D27"), 0.0F);
                builder.setCornerRadii2(0.0F, 0.0F, 0.0F, 0.0F);
                int value = 0;
                // Each listed filter name has its own default strength (0.35, 0.2, 0.4 or 0); any
                // other name leaves the value at 0. Multiplying by 100 and casting to int drops
                // the fraction, so a stored 0.5 shows as 50.
                if (this.effectKey.equals("ziran1")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.35F) * 100);
                } else if (this.effectKey.equals("ziran2")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.35F) * 100);
                } else if (this.effectKey.equals("ziran3")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.35F) * 100);
                } else if (this.effectKey.equals("xiaoqingxin1")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.2F) * 100);
                } else if (this.effectKey.equals("xiaoqingxin3")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.2F) * 100);
                } else if (this.effectKey.equals("bailiang1")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.2F) * 100);
                } else if (this.effectKey.equals("bailiang2")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.2F) * 100);
                } else if (this.effectKey.equals("lengsediao1")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.4F) * 100);
                } else if (this.effectKey.equals("lengsediao2")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.4F) * 100);
                } else if (this.effectKey.equals("zhiganhui1")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.0f) * 100);
                } else if (this.effectKey.equals("zhiganhui2")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.0f) * 100);
                } else if (this.effectKey.equals("zhiganhui3")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.0f) * 100);
                } else if (this.effectKey.equals("nuansediao1")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.0f) * 100);
                } else if (this.effectKey.equals("nuansediao2")) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getFilterKey() + effectKey, 0.0f) * 100);
                }
                this.smoothValueText.setText(value + "%");
                this.smoothSeekBar.setProgress(value);
            }
        }
    }

    @Override
    public void onEffectSelected(int type, boolean add) {
        // The reset entry is never forwarded outside, because the reset acts only after the user
        // confirms in resetDialog.
        if (type != BeautyEffectItem.EFFECT_TYPE.TYPE_RESET.ordinal()) {
            this.beautyListener.onEffectSelected(type, add);
        }

        if (add) {
            // Choosing reset opens the confirmation and leaves beautyType and the slider
            // unchanged.
            if (type == BeautyEffectItem.EFFECT_TYPE.TYPE_RESET.ordinal()) {
                this.resetDialog.show();
            } else {
                this.beautyType = type;
                int value = 0;
                // The stored strength is loaded with the same per-type defaults that the reset
                // writes, so an effect that was never adjusted shows its default: white with
                // nothing stored reads 0.5 and shows 50.
                if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_WHITE.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.5F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_SMOOTH.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.5F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE1.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.45F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_BIG_EYE.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.3F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE2.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.0F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE3.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.1F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_RED.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.0F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_TOOTH.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.0F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_LIGHT_EYE.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.0F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_JAW.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.0F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_NOSE.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.0F) * 100);
                } else if (beautyType == BeautyEffectItem.EFFECT_TYPE.TYPE_MOUTH.ordinal()) {
                    value = (int) (PreferenceStore.getInstance().getFloat2(getBeautyKey() + beautyType, 0.0F) * 100);
                }
                this.smoothValueText.setText(value + "%");
                this.smoothSeekBar.setProgress(value);
                smoothLayout.setVisibility(View.VISIBLE);
                BackgroundBuilder builder = BackgroundBuilder.Companion.from(this.titleLayout);
                builder.setSolidColor(Color.parseColor("#231D27"), 0.0F);
                builder.setCornerRadii2(0.0F, 0.0F, 0.0F, 0.0F);
            }
        }
    }

    /**
     * The adapter is an inner class, so its constructor creates both pages, assigns the dialog's
     * beautyView and filterView fields and fills the shared pageViews list.
     */
    public class EffectPagerAdapter extends ViewListPagerAdapter {
        public EffectPagerAdapter() {
            super(pageViews);
            beautyView = (BeautyEffectLayout) View.inflate(getContext(), R.layout.layout_beauty_effect, null);
            beautyView.setOnBeautyEffectChangeListener(FaceEffectDialog.this);
            beautyView.setSmoothKey(getBeautyKey());
            // The beauty view starts with TYPE_WHITE chosen, while the dialog's beautyType field
            // stays 0 until a selection comes back.
            beautyView.setChoose(BeautyEffectItem.EFFECT_TYPE.TYPE_WHITE.ordinal());
            filterView = (FaceEffectView) View.inflate(getContext(), R.layout.layout_face_effect, null);
            pageViews.add(beautyView);
            pageViews.add(filterView);
            // The list is filled after super(pageViews) received it, so notifyDataSetChanged is
            // needed for the pager to see both pages.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }
    }
}
