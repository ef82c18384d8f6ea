package com.kymjs.frame.databind;

import android.os.Bundle;
import android.view.View;

import com.kymjs.frame.presenter.FragmentPresenter;

import com.kymjs.frame.view.IDelegate;

/**
 * 此类为实现动态绑定数据的抽象
 * <p>
 * This class is an abstraction of dynamic bind data
 */
public abstract class DataBindFragment<T extends IDelegate> extends FragmentPresenter<T> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so initWidget and afterViewCreated have already run. The
        // returned binding is not kept.
        createFragmentBinding();
    }

    /**
     * 在这里创建一个介质（xml）和Object之间绑定关系的DataBinding对象
     * <p>
     * Create a DataBinding instance that the medium (xml) and the object
     * relation here
     */
    public abstract DataBinding createFragmentBinding();

}
