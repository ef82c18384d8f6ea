package com.kymjs.frame.databind;

import android.os.Bundle;

import com.kymjs.frame.presenter.ActivityPresenter;

import com.kymjs.frame.view.IDelegate;

/**
 * 此类为实现动态绑定数据的抽象
 * <p>
 * This class is an abstraction of dynamic bind data
 */

public abstract class DataBindActivity<T extends IDelegate> extends ActivityPresenter<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the delegate's root view is already the content view. The
        // returned binding is not kept.
        createActivityBinding();
    }

    @Override
    protected void onPageResumed() {

    }

    @Override
    protected void onPagePaused() {

    }

    /**
     * 在这里创建一个介质（xml）和Object之间绑定关系的DataBinding对象
     * <p>
     * Create a DataBinding instance that the medium (xml) and the object
     * relation here
     */
    public abstract DataBinding createActivityBinding();

}
