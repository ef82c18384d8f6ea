package com.quavovo.hsing.base;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Runs a screen's background work: the observable runs on an I/O thread and its results reach
 * the observer on the main thread.
 */
public class BasePresenter {

    protected final BaseView baseView;

    public BasePresenter(BaseView view) {
        this.baseView = view;
    }

    @SuppressWarnings("unchecked")
    public void subscribe(Observable observable, Observer observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
