/*
 * Base fragment that hands view work to a delegate chosen by getDelegateClass. onCreate builds the
 * delegate by reflection, and onCreateView has it create and return its root view. onViewCreated
 * then runs initWidget, the afterViewCreated hook and SensorsData tracking, in that order. Several
 * other lifecycle callbacks also forward to the SensorsData auto-track helper. Unlike the activity
 * variant, a failed instantiation is only printed, which leaves delegate null.
 */
package com.kymjs.frame.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.kymjs.frame.view.IDelegate;

/**
 * Fragment的Presenter层，用于代理Fragment以使Fragment只关注数据和生命周期的处理。
 * <p>
 * This class is presenter layer,subclasses need to implement this class.
 * <p>
 * 泛型T的作用：可以将IDelegate更新到相应的子类指针,以使用子类特有的方法
 *
 * @param <T> extend IDelegate
 */
public abstract class FragmentPresenter<T extends IDelegate> extends Fragment {
    public T delegate;

    protected abstract Class<T> getDelegateClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If instantiation fails, delegate stays null and the later delegate.create call in
            // onCreateView throws a NullPointerException.
            delegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Called only for fragments that have enabled their options menu; an id of 0 means the
        // delegate has none.
        if (delegate.getOptionsMenuId() != 0) {
            inflater.inflate(delegate.getOptionsMenuId(), menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        delegate.create(inflater, container, savedInstanceState);
        // The result of super.onCreateView is discarded; the delegate's root view is what the
        // fragment shows.
        return delegate.getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy; onViewStateRestored rebuilds a delegate only if this field is null.
        delegate = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.initWidget();
        afterViewCreated();
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    protected void afterViewCreated() {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (delegate == null) {
            try {
                // A delegate rebuilt here has not had create() or initWidget() called.
                delegate = getDelegateClass().newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each of these overrides runs the framework call first and then reports the same event to
        // the SensorsData auto-track helper.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
