/*
 * Base activity that hands view work to a delegate chosen by getDelegateClass. The delegate is
 * built by reflection in the constructor. onCreate then has the delegate create its view, installs
 * that view as content, prepares the toolbar it supplies, runs initWidget and finally calls the
 * afterSetContentView hook. The delegate also supplies the options menu id, and
 * onRestoreInstanceState rebuilds it only when it is null.
 */
package com.kymjs.frame.presenter;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.quavovo.hsing.activity.BasicUmengReportActivity;

import com.kymjs.frame.view.IDelegate;
import com.quavovo.hsing.utils.ToolbarHelper;

/**
 * Activity的Presenter层，用于代理Activity以使Activity只关注数据和生命周期的处理。
 * <p>
 * This class is presenter layer,subclasses need to implement this class.
 * <p>
 * 泛型T的作用：可以将IDelegate更新到相应的子类指针,以使用子类特有的方法
 *
 * @param <T> extend IDelegate
 */
public abstract class ActivityPresenter<T extends IDelegate> extends BasicUmengReportActivity {
    protected T delegate;
    private Toolbar toolbar2;

    public ActivityPresenter() {
        try {
            // Runs inside the superclass constructor, before subclass fields are initialised, so
            // getDelegateClass must not rely on instance state. The delegate class needs an
            // accessible no-argument constructor, and a failure becomes a RuntimeException without
            // the cause.
            delegate = getDelegateClass().newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("create IDelegate error");

        } catch (IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error");
        }

    }

    /**
     * 获得IDelegate的字节码
     */
    protected abstract Class<T> getDelegateClass();

    @Override
    protected void handleBackClick() {
        onBackPressed();
    }

    protected void initToolbar() {
        this.toolbar2 = delegate.getToolbar();
        if (toolbar2 != null) {
            ToolbarHelper.prepareToolbar(toolbar2, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.create(this.getLayoutInflater(), null, savedInstanceState);
        setContentView(delegate.getRootView());
        initToolbar();
        delegate.initWidget();
        afterSetContentView();
    }

    protected void afterSetContentView() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menu id of 0 means the delegate has no menu.
        if (delegate.getOptionsMenuId() != 0) {
            getMenuInflater().inflate(delegate.getOptionsMenuId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (delegate == null) {
            try {
                // A delegate recreated here has not been through create(), so its view is not set
                // up.
                delegate = getDelegateClass().newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("create IDelegate error");

            } catch (IllegalAccessException e) {
                throw new RuntimeException("create IDelegate error");
            }
        }
    }

}
