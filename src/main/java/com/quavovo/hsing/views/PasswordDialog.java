/*
 * A four-digit room password dialog. Numbers typed into one EditText are copied one character per
 * box into four TextViews. Once a fourth character arrives, a Handler passes the text to the
 * StringCallback 200 ms later. Back, or a tap on the close area, dismisses the dialog, finishes
 * the hosting activity and sets the exit flag on the mic user info. The views are looked up in
 * onCreate, so the view fields stay null until the dialog is first shown. The callback must be set
 * before the fourth digit is typed.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.callback.StringCallback;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * 密码弹窗
 */
public class PasswordDialog extends CountdownDialog implements
        View.OnClickListener, TextWatcher {
    private EditText inputEdit;
    private TextView tipText;
    private TextView firstDigit;
    private TextView secondDigit;
    private TextView thirdDigit;
    private TextView fourthDigit;
    private LinearLayout digitLayout;
    private RelativeLayout container;
    /**
     * Set only when the context is an Activity; onBackPressed finishes it.
     */
    private Activity activity;
    private Handler handler;
    /**
     * Holds the last trimmed input. The handler reads it when the delayed message fires, so it
     * holds the text at that moment, not the text when the fourth digit was typed.
     */
    private String inputText;
    private StringCallback callback;

    public Context context;

    public PasswordDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PasswordDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            activity = (Activity) context;
            activity.getClass().getCanonicalName();
        }

        // Only message code 1 is handled. A Handler made with no Looper runs on the thread that
        // created the dialog, so the callback runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    callback.onStringResult(inputText);
                }
            }
        };

        this.context = context;
        context.getResources();
        // A tap outside does not close the dialog; only back or the close area does.
        setCanceledOnTouchOutside(false);
    }


    private void initViews() {
        tipText = (TextView) findViewById(R.id.pwd_dialog_tip_tv);
        tipText.setText(ResourceHelper.getInstance().getString(R.string.please_input_room_pwd));
        digitLayout = (LinearLayout) findViewById(R.id.pwd_llayout);
        container = (RelativeLayout) findViewById(R.id.kroom_card_close_rlayout);
        inputEdit = (EditText) findViewById(R.id.temp_et);
        firstDigit = (TextView) findViewById(R.id.pwd_first);
        secondDigit = (TextView) findViewById(R.id.pwd_second);
        thirdDigit = (TextView) findViewById(R.id.pwd_third);
        fourthDigit = (TextView) findViewById(R.id.pwd_forth);

        inputEdit.addTextChangedListener(this);
        // Limits input to digits and brings up a number keyboard.
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        digitLayout.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        // Clears the boxes and the input after the window closes, so a reshown dialog starts
        // empty. Clearing inputEdit also fires onTextChanged, which clears the boxes again.
        super.dismiss();
        firstDigit.setText("");
        secondDigit.setText("");
        thirdDigit.setText("");
        fourthDigit.setText("");
        inputEdit.setText("");
    }

    @Override
    public void onBackPressed() {
        // Leaving the dialog also leaves the room: it dismisses, finishes the activity, then sets
        // the exit flag.
        dismiss();
        activity.finish();
        KRoomHandler.micUserInfo().setExitFlag(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_llayout:
                // Tapping the row of boxes shows the keyboard for the input field again.
                KeyboardUtils.showKeyboardDelayed(inputEdit);
                break;
            case R.id.kroom_card_close_rlayout:
                onBackPressed();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kroom_pwd_dialog);
        initViews();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        firstDigit.setText("");
        secondDigit.setText("");
        thirdDigit.setText("");
        fourthDigit.setText("");
        inputText = inputEdit.getText().toString().trim();
        int length = inputText.length();
        for (int i = 0; i < length; i++) {
            switch (i) {
                case 0:
                    firstDigit.setText(String.valueOf(inputText.charAt(0)));
                    break;

                case 1:
                    secondDigit.setText(String.valueOf(inputText.charAt(1)));
                    break;

                case 2:
                    thirdDigit.setText(String.valueOf(inputText.charAt(2)));
                    break;

                case 3:
                    fourthDigit.setText(String.valueOf(inputText.charAt(3)));
                    // Each change that leaves four or more characters queues another delayed
                    // message. Each one delivers inputText as it stands when it fires.
                    handler.sendMessageDelayed(Message.obtain(handler, 1), 200);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, once the window exists and onCreate has found the input field.
        KeyboardUtils.showKeyboardDelayed(inputEdit);
    }
}
