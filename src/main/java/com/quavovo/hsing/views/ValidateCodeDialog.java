/*
 * An image captcha dialog. It loads a code image from url, reloads it when the image is tapped,
 * and submits the typed code with the action to PendingValidator. Closing goes through the event
 * bus. The close button posts event 6204; this dialog listens for 6204 while attached to a window
 * and dismisses when it arrives. Each dismiss also cancels the pending validation. The view tree
 * is inflated in the constructor and installed in onCreate, which also makes the window 269 dp
 * wide and centred.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.PendingValidator;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

public final class ValidateCodeDialog extends CountdownDialog implements View.OnClickListener, EventBus.EventListener {

    private EditText codeInput;
    private ImageView codeImage;

    private View rootView;
    /**
     * With a null or empty url, no image is ever loaded.
     */
    private final String url;
    private final String action;

    private void loadCode() {
        if (TextUtils.isEmpty(url)) return;
        // The timestamp makes each request a different url, so a tap fetches a fresh image instead
        // of a cached one. The "&" joins it to the url's existing query.
        ImageLoader.getInstance().showUrl(codeImage, url + "&t=" + System.currentTimeMillis());
    }

    public ValidateCodeDialog(Activity activity, String action, String url) {
        super(activity, R.style.dialog);
        this.url = url;
        this.action = action;

        //设置布局
        rootView = getLayoutInflater().inflate(R.layout.layout_validate, null);

        TextView tipView = (TextView) rootView.findViewById(R.id.layout_validate_tip_tv);
        tipView.setText(HSingApplication.getResString(R.string.validate_code_tip));

        ImageView closeIv = (ImageView) rootView.findViewById(R.id.layout_validate_close_iv);
        closeIv.setOnClickListener(this);

        TextView commitTv = (TextView) rootView.findViewById(R.id.layout_validate_commit_tv);
        commitTv.setText(HSingApplication.getResString(R.string.commit));
        commitTv.setOnClickListener(this);

        View imageView = rootView.findViewById(R.id.layout_validate_code_iv);

        codeImage = (ImageView) imageView;
        codeImage.setOnClickListener(this);

        View codeEt = rootView.findViewById(R.id.layout_validate_code_et);

        codeInput = (EditText) codeEt;
        codeInput.setHint(HSingApplication.getResString(R.string.validate_code_enter));

        // The image starts loading as soon as the dialog is built, before it is shown.
        loadCode();
    }

    @Override
    public void onEvent(EventBus.EventMessage eventMessage) {
        // 6204: close event of the validate dialog
        if (eventMessage.eventCode == 6204) {
            // Any 6204 event closes the dialog whatever its success flag, including events posted
            // by other code.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels the validator's pending request on each dismiss, including the one triggered by
        // event 6204.
        PendingValidator.Companion.getInstance().cancelPending();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach, so the dialog receives 6204 only while its
        // window is attached.
        EventBus.getInstance().register(this,
                6204);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_validate_close_iv:
                // The close button does not dismiss directly. It posts 6204 with success false,
                // which reaches this dialog's onEvent and any other listener for 6204.
                EventBus.EventMessage msg = new EventBus.EventMessage(
                        6204);
                msg.success = false;
                EventBus.getInstance().post(msg);
                break;
            case R.id.layout_validate_code_iv:
                loadCode();
                break;
            case R.id.layout_validate_commit_tv:
                // The code is sent as typed, without trimming, even when it is empty.
                String code = codeInput.getText().toString();
                PendingValidator.Companion.getInstance().checkCode(action, code);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Installs the view tree built in the constructor.
            dialogWindow.setContentView(rootView);
        }
        WindowManager.LayoutParams layoutParams = null;
        if (dialogWindow != null) {
            layoutParams = dialogWindow.getAttributes();
        }
        if (layoutParams != null) {
            // Width is 269 dp converted to pixels; the height wraps the content.
            layoutParams.width = ScreenUtil.dpToPx(269.0F);
        }
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
        }
        if (layoutParams != null) {
            layoutParams.windowAnimations = R.style.popWindow_animation;//添加动画效果
        }
        if (dialogWindow != null) {
            dialogWindow.setAttributes(layoutParams);
        }
        if (dialogWindow != null) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the input method work with this window, so the
            // keyboard can appear for the code field.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //注销监听事件
        EventBus.getInstance().unregister(this);
    }
}
