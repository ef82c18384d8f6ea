/*
 * Model side of the sign-in feature. loadSignInData, performOpenAward and performSignIn each
 * report progress through a nested callback with onStart, onError and result methods, and the data
 * callback has separate loaded and refreshed results.
 */
package com.quavovo.hsing.mvp.contract;

import com.quavovo.hsing.mvp.model.SignInAward;
import com.quavovo.hsing.mvp.model.SignInBean;

public interface SignInContract {
    interface SignInResultCallback {
        void onStart();

        void onError();

        void onSuccess(SignInBean signInBean);
    }

    interface SignInDataCallback {
        void onStart();

        void onError();

        void onDataLoaded(SignInBean signInBean);

        void onDataRefreshed(SignInBean signInBean);
    }

    interface AwardCallback {
        void onStart();

        void onError();

        void onSuccess(SignInAward signInAward);
    }

    interface MessageCallback {
        void onError();

        void onComplete();

        void onMessage(String message);
    }

    void loadSignInData(SignInDataCallback signInDataCallback);

    /**
     * i is the award id: SignInPresenterImpl passes 0 from openAward and the given awardId from
     * openAwardAt.
     */
    void performOpenAward(int i, AwardCallback awardCallback);

    void performSignIn(SignInResultCallback signInResultCallback);
}
