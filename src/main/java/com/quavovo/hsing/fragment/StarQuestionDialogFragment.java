/*
 * Shows a full-screen translucent dialog with star-rule text, loaded through ResourceHelper, that
 * closes on any of three views. The title's question icon is hidden. show() resets two private
 * DialogFragment state fields by reflection before adding itself in a fragment transaction. The
 * remaining overrides only call super and forward lifecycle and click events to the Sensors Data
 * tracker.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.utils.ResourceHelper;

import java.lang.reflect.Field;

public class StarQuestionDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden with INVISIBLE rather than GONE, so it still takes up its layout space.
        this.getView().findViewById(R.id.title_layout_question_iv).setVisibility(View.INVISIBLE);
        this.getView().findViewById(R.id.title_layout_close_iv).setOnClickListener(this);
        this.getView().findViewById(R.id.close_view).setOnClickListener(this);
        this.getView().findViewById(R.id.content_layout_close_tv).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int i = view.getId();
        // Any of the three close targets dismisses the dialog with dismissAllowingStateLoss, which
        // does not throw if the state has already been saved.
        if (i == R.id.title_layout_close_iv ||
                i == R.id.close_view ||
                i == R.id.content_layout_close_tv) {
            dismissAllowingStateLoss();
        }
        // Every click is tracked, whether or not it closed the dialog.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen translucent no-title theme makes the dialog cover the whole screen.
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is already available in onCreateView for a DialogFragment, so the window
        // animation is set before the view is shown.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.popWindow_animation;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_star_question_fragment, container, false);

        TextView tvDetails = view.findViewById(R.id.tv_rule_details);
        tvDetails.setText(ResourceHelper.getInstance().getString(R.string.rule_details));
        TextView tvRule = view.findViewById(R.id.tv_star_rule);
        tvRule.setText(ResourceHelper.getInstance().getString(R.string.star_rule));
        TextView tvBack = view.findViewById(R.id.content_layout_close_tv);
        tvBack.setText(ResourceHelper.getInstance().getString(R.string.back));

        return view;
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {
        try {
            Class cls;
            cls = Class.forName("androidx.fragment.app.DialogFragment");
            // Looks up the private fields mDismissed and mShownByMe by name and sets both to false
            // before the add.
            Field dismiss = cls.getDeclaredField("mDismissed");
            dismiss.setAccessible(true);
            dismiss.set(this, false);
            Field showByMe = cls.getDeclaredField("mShownByMe");
            showByMe.setAccessible(true);
            showByMe.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, s);
        // commit() is used rather than commitAllowingStateLoss, so calling show after the host has
        // saved its state throws.
        transaction.commit();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
