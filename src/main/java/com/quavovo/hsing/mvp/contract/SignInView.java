/*
 * Screen callbacks driven by the sign-in presenter: a loading indicator to show or hide, plus
 * delivery of loaded data, sign-in results and opened awards, the last optionally with position
 * and award id.
 */
package com.quavovo.hsing.mvp.contract;

import com.quavovo.hsing.mvp.model.SignInAward;
import com.quavovo.hsing.mvp.model.SignInBean;

public interface SignInView {
    void onAwardOpened(SignInAward signInAward);

    void onDataLoaded(SignInBean signInBean);

    void onDataRefreshed(SignInBean signInBean);

    void onAwardOpenedAt(SignInAward signInAward, int position, int awardId);

    void onSignInSuccess(SignInBean signInBean);

    void showLoading();

    void hideLoading();
}
