/*
 * Centered dialog that asks the user to bind a phone number, with cancel and confirm buttons that
 * close it and report the choice. onCreate inflates the layout, fixes the window width, binds the
 * views through ButterKnife and then fills in the texts. The binding sends both button taps to
 * onViewClicked, which dismisses the dialog before calling the optional listener.
 */
package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;

public class TipBindPhoneDialog extends Dialog {

    private Context context;
    private Unbinder unbinder;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.cancel)
    TextView mCancel;
    @BindView(R.id.confirm)
    TextView mConfirm;
    @BindView(R.id.ps)
    TextView mPs;
    private OnBindPhoneListener bindPhoneListener;

    public TipBindPhoneDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    private void setupTexts() {
        mTitle.setText(HSingApplication.getResString(R.string.dialog_tip_bind_your_phone));
        mPs.setText(HSingApplication.getResString(R.string.dialog_bind_phone_success_award));
        mCancel.setText(HSingApplication.getResString(R.string.cancel));
        mConfirm.setText(HSingApplication.getResString(R.string.confirm));
    }

    public void setBindPhoneListener(OnBindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; setContentView places it in the dialog window.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_tip_phone_register, null, false);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the width is set, to 250dp; the height keeps the window's current value.
            lp.width = ScreenUtil.dpToPx(250.0F);
            window.setAttributes(lp);
        }
        // Must run before setupTexts, because the annotated fields stay null until this binding
        // runs.
        unbinder = ButterKnife.bind(this, view);
        setCanceledOnTouchOutside(true);
        setupTexts();
    }


    /**
     * Drops the Unbinder reference when the window detaches.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbinder = null;
    }

    @OnClick({R.id.cancel, R.id.confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Dismissed before the callback, so any screen the listener opens appears with
                // this dialog already closing.
                dismiss();
                if (bindPhoneListener != null) {
                    bindPhoneListener.onCancel();
                }
                break;
            case R.id.confirm:
                dismiss();
                if (bindPhoneListener != null) {
                    bindPhoneListener.onConfirm();
                }
                break;
            default:
                break;
        }
    }

    public interface OnBindPhoneListener {

        void onConfirm();

        void onCancel();
    }
}
