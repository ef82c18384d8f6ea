/*
 * Small centred dialog that asks for one number and hands the typed text back through
 * ConfirmListener. Callers chain the setters for the title, the two content lines, the starting
 * text, the input type and the listener, then call show, which also raises the keyboard. While the
 * user types, a TextWatcher caps the value by input type: 5000 for TYPE_DELAY and 100 for
 * TYPE_PERCENT.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BaseDialog;

public class RingSetDialog extends BaseDialog {
    /**
     * Not initialized here, so it starts at 0, the same as inputType's default; a new dialog
     * therefore applies the delay limit until setInputType changes it.
     */
    public static int TYPE_DELAY;
    public static int TYPE_PERCENT = 1;

    private View contentView;
    private TextView titleView;
    private TextView content1View;
    private TextView content2View;
    private EditText inputView;
    private TextView confirmView;

    private String titleText;
    private String content1Text;
    private String content2Text;

    private ConfirmListener confirmListener;
    /**
     * Read on every text change, so set it before setInputText if the starting text must be capped
     * by the right limit.
     */
    private int inputType = 0;

    public RingSetDialog(Context context) {
        super(context, R.style.dialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ring_set, null);
        titleView = contentView.findViewById(R.id.dialog_ring_set_title);
        content1View = contentView.findViewById(R.id.dialog_ring_set_content1);
        content2View = contentView.findViewById(R.id.dialog_ring_set_content2);
        confirmView = contentView.findViewById(R.id.dialog_ring_set_confirm);
        inputView = contentView.findViewById(R.id.dialog_ring_set_et);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                try
                {
                    // Empty text, as after clearing the field, also makes Integer.valueOf throw
                    // and ends in the catch below.
                    if (inputType == TYPE_DELAY) {
                        int count = Integer.valueOf(s.toString());
                        if (count > 5000) {
                            inputView.setText(5000 + "");
                            inputView.setSelection(inputView.getText().length());
                        }
                    } else if (inputType == TYPE_PERCENT){
                        int count = Integer.valueOf(s.toString());
                        if (count > 100) {
                            inputView.setText(100 + "");
                            inputView.setSelection(inputView.getText().length());
                        }
                    }
                }
                catch (Exception e){
                    // non-numeric input is left unchanged
                }
            }
        });
        confirmView.setText(HSingApplication.getResString(R.string.confirm));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Passes the raw text, not a parsed number, so an empty or negative entry reaches
                // the listener as typed. getConfirmListener is used without a check, so
                // setConfirmListener has to be called before the dialog can be confirmed.
                getConfirmListener().onConfirm(inputView.getText().toString());
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public ConfirmListener getConfirmListener() {
        return confirmListener;
    }

    /**
     * Each setter writes its view at once and returns this for chaining; the views are created in
     * the constructor, so setters work before show.
     */
    public RingSetDialog setContent1Text(String content1Text) {
        this.content1Text = content1Text;
        content1View.setText(this.content1Text);
        return this;
    }

    public RingSetDialog setContent2Text(String content2Text) {
        this.content2Text = content2Text;
        content2View.setText(this.content2Text);
        return this;
    }

    public RingSetDialog setInputText(String inputText) {
        inputView.setText(inputText);
        return this;
    }

    public RingSetDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public RingSetDialog setTitleText(String titleText) {
        this.titleText = titleText;
        this.titleView.setText(this.titleText);
        return this;
    }

    /**
     * Changes only the limit used on later edits; text already in the field is not checked again.
     */
    public RingSetDialog setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * Sizes the window to 230 by 163 dp, centred, with the background dimmed to 0.6.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ScreenUtil.dpToPx(230);
        wlp.height = ScreenUtil.dpToPx(163);
        wlp.gravity = Gravity.CENTER;
        wlp.dimAmount = 0.6f;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * The dialog is shown first, then showKeyboardDelayed is called for the input field.
     */
    @Override
    public void show() {
        super.show();
        KeyboardUtils.showKeyboardDelayed(inputView);
    }

    /**
     * Receives the field's text when confirm is tapped, just before the dialog is dismissed.
     */
    public interface ConfirmListener {
        void onConfirm(String newValue);
    }
}
