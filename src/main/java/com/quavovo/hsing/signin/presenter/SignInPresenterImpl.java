/*
 * Forwards each sign-in screen action to a SignInModel it creates itself and relays the outcome to
 * the view. A single loading flag is raised in each callback's onStart and lowered on an error or
 * a result. While the flag is up, any further action returns at once and is dropped rather than
 * queued. As long as the model calls onStart, only one of the four operations is in flight at a
 * time.
 */
package com.quavovo.hsing.signin.presenter;

import com.quavovo.hsing.mvp.model.SignInAward;
import com.quavovo.hsing.mvp.model.SignInBean;
import com.quavovo.hsing.mvp.model.SignInModel;
import com.quavovo.hsing.mvp.contract.SignInContract;
import com.quavovo.hsing.mvp.contract.SignInPresenter;
import com.quavovo.hsing.mvp.contract.SignInView;

public class SignInPresenterImpl implements SignInPresenter {
    private final SignInContract model;
    private final SignInView view;
    /**
     * Shared by all four actions; it is set only when the model calls onStart, not when the
     * request is made.
     */
    private boolean loading;

    private SignInPresenterImpl(SignInView view) {
        this.view = view;
        this.model = new SignInModel();
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static SignInPresenter create(SignInView view) {
        return new SignInPresenterImpl(view);
    }

    @Override
    public void signIn() {
        if (loading) {
            return;
        }

        model.performSignIn(new SignInContract.SignInResultCallback() {
            @Override
            public void onStart() {
                loading = true;
                view.showLoading();
            }

            @Override
            public void onError() {
                loading = false;
                view.hideLoading();
            }

            @Override
            public void onSuccess(SignInBean signInBean) {
                loading = false;
                view.hideLoading();
                view.onSignInSuccess(signInBean);
            }
        });
    }

    @Override
    public void openAward() {
        if (loading) {
            return;
        }

        // openAward always asks the model for award id 0, and its success goes to onAwardOpened
        // without a position or id.
        model.performOpenAward(0, new SignInContract.AwardCallback() {
            @Override
            public void onStart() {
                loading = true;
                view.showLoading();
            }

            @Override
            public void onError() {
                loading = false;
                view.hideLoading();
            }

            @Override
            public void onSuccess(SignInAward signInAward) {
                loading = false;
                view.hideLoading();
                view.onAwardOpened(signInAward);
            }
        });
    }

    @Override
    public void openAwardAt(final int position, final int awardId) {
        if (loading) {
            return;
        }

        // position is not sent to the model; it is captured only to be handed back to the view
        // along with the award.
        model.performOpenAward(awardId, new SignInContract.AwardCallback() {
            @Override
            public void onStart() {
                loading = true;
                view.showLoading();
            }

            @Override
            public void onError() {
                loading = false;
                view.hideLoading();
            }

            @Override
            public void onSuccess(SignInAward signInAward) {
                loading = false;
                view.hideLoading();
                view.onAwardOpenedAt(signInAward, position, awardId);
            }
        });
    }

    @Override
    public void loadData() {
        if (this.loading) {
            return;
        }

        model.loadSignInData(new SignInContract.SignInDataCallback() {
            @Override
            public void onStart() {
                loading = true;
                view.showLoading();
            }

            @Override
            public void onError() {
                loading = false;
                view.hideLoading();
            }

            @Override
            public void onDataLoaded(SignInBean data) {
                // loading stays true and the loading indicator stays shown after onDataLoaded;
                // only onDataRefreshed or onError lowers them.
                view.onDataLoaded(data);
            }

            @Override
            public void onDataRefreshed(SignInBean data) {
                loading = false;
                // Here the view receives the data before hideLoading, the reverse of the order
                // used by the other success paths.
                view.onDataRefreshed(data);
                view.hideLoading();
            }
        });
    }
}
