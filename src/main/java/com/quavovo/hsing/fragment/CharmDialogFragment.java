/*
 * Shows a full-screen translucent dialog that hosts a CharmTopFragment in frame_layout. It closes
 * when charm_view is tapped or an EventBus event arrives. showWithArgs registers the listener and
 * keeps the child's arguments, onActivityCreated creates the child once, and onDismiss
 * unregisters. The overridden show adds the dialog through a state-loss-tolerant transaction, and
 * the instrumented overrides forward lifecycle calls to the Sensors Data helper.
 */
package com.quavovo.hsing.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;

import java.lang.reflect.Field;

public class CharmDialogFragment extends DialogFragment implements EventBus.EventListener{
    private CharmTopFragment topFragment;
    private Bundle pendingArgs;

    /**
     * Calls super.show directly, which skips the reflective reset in the show override below; the
     * listener added here is removed only in onDismiss.
     */
    public void showWithArgs(FragmentManager manager, String tag, Bundle args) {

        EventBus.getInstance().addListener(this, -102);
        pendingArgs = args;
        super.show(manager, tag);
    }

    @Override
    public void onEvent(EventBus.EventMessage eventMessage) {
        // Dismisses on any delivered message without inspecting it, and allowing state loss avoids
        // an exception after state has been saved.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // The tag lookup reuses a restored child instead of adding a second one. pendingArgs
        // applies only to a new child and is null unless showWithArgs was used.
        topFragment = (CharmTopFragment) fm.findFragmentByTag("CharmTopFragment");
        if (topFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            topFragment = new CharmTopFragment();
            topFragment.setArguments(pendingArgs);
            transaction.add(R.id.frame_layout, topFragment, "CharmTopFragment");
            transaction.commitAllowingStateLoss();
        }

        View emptyView = getView().findViewById(R.id.charm_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CharmDialogFragment.this.dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        FrameLayout layout = getView().findViewById(R.id.frame_layout);
        BackgroundBuilder backgroundBuilder = BackgroundBuilder.ShapeBuilder.with(layout);
        backgroundBuilder.setSolidColor(HSingApplication.getColorById(R.color.color_fafafa), ScreenUtil.dpToPxFloat(0));
        // Rounds the top corners by 10 dp and leaves the bottom corners square.
        backgroundBuilder.setCornerRadii2(ScreenUtil.dpToPxFloat(10), ScreenUtil.dpToPxFloat(10), 0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment's normal style, and the translucent fullscreen theme makes the
        // dialog cover the screen.
        this.setStyle(0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.windowAnimations = R.style.popWindow_animation;
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_charm_fragment, container, false);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        try {
            // Resets DialogFragment's private mDismissed and mShownByMe flags by reflection; on
            // failure the exception is only printed and the add still runs.
            Class cls = Class.forName("androidx.fragment.app.DialogFragment");//加载DialogFragment的类
            Field m1 = cls.getDeclaredField("mDismissed");  //获取dismissed对象
            m1.setAccessible(true); //设置可访问
            m1.set(this, false);//修改对象属性值
            Field m2 = cls.getDeclaredField("mShownByMe"); //获取mShownByMe对象
            m2.setAccessible(true); //设置可访问
            m2.set(this, false); //修改对象属性值
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows show after the host saved state, though this add may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Each of the four instrumented overrides calls super first and then reports the same event to
     * the Sensors Data helper.
     */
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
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
