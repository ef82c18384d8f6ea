package com.quavovo.hsing.base;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Hands each result of a presenter's work to onSuccess; a failure is logged and dropped.
 */
public abstract class ResponseObserver<T> implements Observer<T> {

    private final BaseView view;

    public ResponseObserver(BaseView view) {
        this.view = view;
    }

    public abstract void onSuccess(T response);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
