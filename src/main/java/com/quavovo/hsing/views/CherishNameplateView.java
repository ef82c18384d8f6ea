/*
 * Nameplate view showing a name, a level number and styling chosen by stage: icon, gradient text
 * colors, divider backgrounds and a background image. onFinishInflate inflates the layout through
 * data binding, so bindNameplate only works after inflation. bindNameplate sets the name first,
 * then the level and stage styling, then optional text and icon sizes.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LayoutCherishNameplateBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;

public final class CherishNameplateView extends FrameLayout {

    /**
     * Null until onFinishInflate; every update method reads it.
     */
    private LayoutCherishNameplateBinding binding;

    public CherishNameplateView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CherishNameplateView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    /**
     * The stage picks the icon drawable by name and the colors. Example: stage 3 loads
     * "ic_cherish_level_stage_3" with the orange-to-red text. Stages 1–4 use orange-to-red text
     * and stages 0 and 5 purple. A stage outside 0–5 keeps the previous colors, divider and
     * background image but still loads an icon for that number.
     */
    private void updateLevel(int level, boolean showText, int currentStage) {
        binding.gradientText.setText(String.valueOf(level));
        if (showText) {
            binding.gradientText.setVisibility(View.VISIBLE);
        } else {
            binding.gradientText.setVisibility(View.GONE);
        }
        // The drawable name is built by string concatenation, so a drawable must exist for each
        // stage number passed in.
        binding.iconImage.setImageResource(ResourceLookup.getDrawableId("ic_cherish_level_stage_" + currentStage));
        switch (currentStage) {
            case 1:
            case 2:
            case 3:
            case 4:
                binding.gradientText.setMStartColor(0xffee6a00);
                binding.gradientText.setMEndColor(0xffb80000);
                break;
            case 0:
            case 5:
                binding.gradientText.setMStartColor(0xff5e36ef);
                binding.gradientText.setMEndColor(0xff9241f5);
                break;
        }

        switch (currentStage) {
            case 1:
                // Each stage gives the top divider a three-color left-to-right gradient. The
                // background image shows only for stages 1–3.
                BackgroundBuilder.factory.create(binding.topDivider)
                        .setBackground(new int[]{
                                Color.parseColor("#EF2152"),
                                Color.parseColor("#F98041"),
                                Color.parseColor("#FFBC36"),}, GradientDrawable.Orientation.LEFT_RIGHT,
                                0, ScreenUtil.dpToPx(25), 0, 0);
                binding.bgImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                BackgroundBuilder.factory.create(binding.topDivider)
                        .setBackground(new int[]{
                                Color.parseColor("#EC2A98"),
                                Color.parseColor("#FB6767"),
                                Color.parseColor("#FF9A7A"),}, GradientDrawable.Orientation.LEFT_RIGHT,
                                0, ScreenUtil.dpToPx(25), 0, 0);
                binding.bgImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                BackgroundBuilder.factory.create(binding.topDivider)
                        .setBackground(new int[]{
                                Color.parseColor("#B935F1"),
                                Color.parseColor("#EB59D0"),
                                Color.parseColor("#FF82B4"),}, GradientDrawable.Orientation.LEFT_RIGHT,
                                0, ScreenUtil.dpToPx(25), 0, 0);
                binding.bgImage.setVisibility(View.VISIBLE);
                break;
            case 4:
                BackgroundBuilder.factory.create(binding.topDivider)
                        .setBackground(new int[]{
                                Color.parseColor("#7B2DE2"),
                                Color.parseColor("#B164F3"),
                                Color.parseColor("#F27AFF"),}, GradientDrawable.Orientation.LEFT_RIGHT,
                                0, ScreenUtil.dpToPx(25), 0, 0);
                // Stages 4, 5 and 0 hide the background image.
                binding.bgImage.setVisibility(View.GONE);
                break;
            case 5:
                BackgroundBuilder.factory.create(binding.topDivider)
                        .setBackground(new int[]{
                                Color.parseColor("#943FF5"),
                                Color.parseColor("#A093FB"),
                                Color.parseColor("#9ABBFF"),}, GradientDrawable.Orientation.LEFT_RIGHT,
                                0, ScreenUtil.dpToPx(25), 0, 0);
                binding.bgImage.setVisibility(View.GONE);
                break;
            case 0:
                BackgroundBuilder.factory.create(binding.topDivider)
                        .setBackground(new int[]{
                                Color.parseColor("#9386DB"),
                                Color.parseColor("#9FA5E4"),
                                Color.parseColor("#BCC0FB"),}, GradientDrawable.Orientation.LEFT_RIGHT,
                                0, ScreenUtil.dpToPx(25), 0, 0);
                BackgroundBuilder.factory.create(binding.bottomDivider)
                        .setSolidStroke(HSingApplication.getResColor(R.color.transparent),
                                ScreenUtil.dpToPx(25), ScreenUtil.dpToPx(0.5f),
                                HSingApplication.getResColor(R.color.pure_white_60));
                binding.bgImage.setVisibility(View.GONE);
                break;
        }
        // Runs for every stage, including ones outside 0–5, so the bottom divider always ends as a
        // transparent fill with a thin white-60 stroke.
        BackgroundBuilder.factory.create(binding.bottomDivider)
                .setSolidStroke(HSingApplication.getResColor(R.color.transparent),
                        ScreenUtil.dpToPx(25), ScreenUtil.dpToPx(0.5f),
                        HSingApplication.getResColor(R.color.pure_white_60));
    }

    /**
     * name must be non-null because its length is read; an empty name falls back to the default
     * title string.
     */
    private void updateName(String name) {
        boolean isEmpty = name.length() == 0;
        if (isEmpty) {
            binding.titleText.setText(HSingApplication.getResString(R.string.cherish_default_name));
        } else {
            binding.titleText.setText(name);
        }
    }

    public final void bindNameplate(String name, int level, boolean showText, int currentStage,
                                    int size) {
        updateName(name);
        updateLevel(level, showText, currentStage);
        // Size 1 gives 6/8 sp text and a 20 dp icon; size 2 gives 8/10 sp and 29 dp. Any other
        // value keeps the current sizes.
        switch (size) {
            case 1:
                binding.gradientText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6f);
                binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                // The icon is resized only when it already has layout params; either way the
                // params object is handed back.
                ViewGroup.LayoutParams layoutParams = binding.iconImage.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = ScreenUtil.dpToPx(20f);
                }
                if (layoutParams != null) {
                    layoutParams.width = ScreenUtil.dpToPx(20f);
                }
                binding.iconImage.setLayoutParams(layoutParams);
                break;
            case 2:
                binding.gradientText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                ViewGroup.LayoutParams layoutParams2 = binding.iconImage.getLayoutParams();
                if (layoutParams2 != null) {
                    layoutParams2.height = ScreenUtil.dpToPx(29f);
                }
                if (layoutParams2 != null) {
                    layoutParams2.width = ScreenUtil.dpToPx(29f);
                }
                binding.iconImage.setLayoutParams(layoutParams2);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated straight into this frame (attach true), so the bound views become children of
        // this view.
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(this.getContext()),
                R.layout.layout_cherish_nameplate, this, true);
        binding = (LayoutCherishNameplateBinding) viewDataBinding;
    }
}
