/*
 * Base dialog fragment for the app's screens. It reads colors and strings through app-wide
 * resource helpers and sends dismiss and show through commits that allow state loss. It also
 * empties its saved-state bundle and reports resume, view creation, hidden and user-visible
 * changes to the Sensors Data tracker after the framework call.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.utils.ResourceHelper;

import java.lang.reflect.Field;

public class BasicFragment extends DialogFragment {

    protected int getColorRes(int resId) {
        return  HSingApplication.getInstance().getResources().getColor(resId);
    }

    protected String getStringRes(int resId){
        return ResourceHelper.getInstance().getString(resId);
    }

    protected boolean isShowing() {
        // False while no dialog exists, for example when the fragment is used as a plain page.
        return getDialog() != null && getDialog().isShowing();
    }

    protected View getCustomMenuItem(int id) {
        // The host activity must be a `BasicActivity`; otherwise the cast throws.
        return ((BasicActivity) getActivity()).getToolbar().findViewById(id);
    }

    @Override
    public void dismiss(){
        // Every `dismiss` is rerouted to the state-loss-tolerant variant, so it does not throw
        // after the host has saved its state.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is cleared after the superclass writes to it, so nothing saved by this class
        // or by `DialogFragment` survives into a restore.
        outState.clear();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Resets the private `mDismissed` and `mShownByMe` flags of `DialogFragment` through
            // reflection. If that fails, the stack trace is printed and the show still goes ahead.
            Class<?> cls=Class.forName("androidx.fragment.app.DialogFragment");
            Field mDismissed = cls.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this,false);
            Field mShownByMe = cls.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this,false);
        }catch (Exception e){
            e.printStackTrace();
        }

        FragmentTransaction ft=null;
        ft=manager.beginTransaction();
        // Removing before adding in one transaction keeps a second `show` on the same instance
        // from adding it twice. The commit allows state loss, like `dismiss`.
        ft.remove(this);
        ft.add(this,tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracking call runs after the matching super call, so the tracker sees the
        // fragment's state after the framework has updated it.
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
