/*
 * Actions a sign-in screen asks of its presenter: load, open awards, sign in.
 */
package com.quavovo.hsing.mvp.contract;

public interface SignInPresenter {
    void loadData();

    void openAward();

    void openAwardAt(int position, int awardId);

    void signIn();
}
