/*
 * Centered login prompt with a title, cancel and confirm buttons and extra sign-in choices, each
 * forwarded to a LoginOptionListener. The setters only store the title and button texts, and
 * onCreate copies them into the views, so they have to be set before the dialog is first shown.
 * Which extra sign-in button appears depends on UrlConfig.appName.
 */
package com.quavovo.hsing.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

public class LoginConfirmDialog extends Dialog {
    /**
     * Held until updateViews copies them; later changes are not pushed to the views.
     */
    private String cancelText, confirmText, titleText;
    private Context context;
    private LoginOptionListener listener;
    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before it runs.
     */
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.cancel)
    TextView mCancel;
    @BindView(R.id.confirm)
    TextView mConfirm;
    private Unbinder unbinder;
    @BindView(R.id.login_by_other)
    ImageView mLoginByOther;

    public LoginConfirmDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; the window width is then fixed at 269 dp converted to pixels,
        // so the dialog has the same dp width on every screen density.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_login_confirm, null, false);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ScreenUtil.dpToPx(269.0F);
            window.setAttributes(layoutParams);
        }

        unbinder = ButterKnife.bind(this, view);
        // Touching outside closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        updateViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbinder = null;
    }

    /**
     * All five click targets share this handler; when no listener is set, clicks do nothing.
     */
    @OnClick({R.id.cancel, R.id.confirm, R.id.login_by_google, R.id.login_by_fb, R.id.login_by_other})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.login_by_fb:
                if (listener != null) {
                    listener.onLoginFacebook();
                }
                break;
            case R.id.login_by_google:
                if (listener != null) {
                    listener.onLoginGoogle();
                }
                break;
            case R.id.login_by_other:
                if (listener != null) {
                    listener.onLoginOther();
                }
                break;
            default:
                break;
        }
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    public void setListener(LoginOptionListener listener) {
        this.listener = listener;
    }

    public void setConfirmText(String text) {
        confirmText = text;
    }

    public void setTitleText(String title) {
        titleText = title;
    }

    /**
     * For "hsing" the extra button shows only on API 17 or higher, with its own drawable; for
     * "singnow" it always shows, with another drawable; any other app name hides it.
     */
    private void updateLoginOptions() {
        switch (UrlConfig.appName) {
            case "hsing":
                mLoginByOther.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.GONE : View.VISIBLE);
                mLoginByOther.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_line));
                break;
            case "singnow":
                mLoginByOther.setVisibility(View.VISIBLE);
                mLoginByOther.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_zalo));
                break;
            default:
                mLoginByOther.setVisibility(View.GONE);
                break;
        }
    }

    private void updateViews() {
        mTitle.setText(titleText);
        mCancel.setText(cancelText);
        mConfirm.setText(confirmText);
        updateLoginOptions();
    }

    /**
     * Callbacks for each button; the dialog does not dismiss itself on a click, so implementations
     * decide whether to close it.
     */
    public interface LoginOptionListener {
        void onConfirm();

        void onCancel();

        void onLoginGoogle();

        void onLoginFacebook();

        void onLoginOther();
    }
}
