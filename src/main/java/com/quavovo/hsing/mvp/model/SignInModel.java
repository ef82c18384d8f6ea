/*
 * Implements SignInContract by handing each request and its callback to the SignInManager
 * singleton, so results arrive through the callbacks rather than return values. loadShareKey
 * obtains its data through inviteFriends.
 */
package com.quavovo.hsing.mvp.model;

import com.quavovo.hsing.mvp.contract.SignInContract;
import com.quavovo.hsing.utils.SignInManager;

public class SignInModel implements SignInContract {

    @Override
    public void loadSignInData(SignInDataCallback callback) {
        SignInManager.getInstance().getSignInTask(callback);
    }

    @Override
    public void performSignIn(SignInResultCallback callback) {
        SignInManager.getInstance().signIn(callback);
    }

    @Override
    public void performOpenAward(int day, AwardCallback callback) {
        SignInManager.getInstance().openAward(day, callback);
    }

    public void loadShareKey(MessageCallback callback) {
        SignInManager.getInstance().inviteFriends(callback);
    }
}
