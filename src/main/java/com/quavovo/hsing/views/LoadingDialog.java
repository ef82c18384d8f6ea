/*
 * Wraps a LoadingDialogView in a CountdownDialog that an outside touch cannot cancel but the back
 * key can. The view is built in the constructor, set as content in onCreate, started in onStart
 * and hidden in dismiss, so setMessage already works before the first showing.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtemex.hsing.R;

public class LoadingDialog extends CountdownDialog {

    private LoadingDialogView loadingView;
    private Context context;

    public LoadingDialog(Context context) {
        this(context, R.style.loading_dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        loadingView = new LoadingDialogView(getContext());
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    public Activity getActivity() {
        // Throws ClassCastException when the dialog was built with a context that is not an
        // Activity.
        return (Activity) this.context;
    }

    public void setMessage(String message) {
        if (loadingView != null) {
            loadingView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(loadingView);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    public void dismiss() {
        if (loadingView != null) {
            loadingView.hide();
        }
        // When the owning Activity is finishing, only the loading view is hidden and the dialog
        // itself is not dismissed.
        if (this.context instanceof Activity && ((Activity) this.context).isFinishing()) {
            return;
        }

        super.dismiss();
    }
}
