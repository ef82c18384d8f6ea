/*
 * The constructor inflates the layout, wires the send view and makes the window a full-width
 * bottom sheet that opens the soft keyboard. Sending trims the text, ignores it if it is empty,
 * clears the field and then passes the trimmed text to the StringCallback set by setCallback.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.callback.StringCallback;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * Text input at the bottom of the screen; sending hands a non-empty text to the callback and
 * clears the field.
 */
public class InputDialog extends BaseDialog {
    private final EditText editText;
    private StringCallback callback;

    public InputDialog(Context context) {
        super(context, R.style.dialog);
        // Inflated without a parent, so the size and placement come from the window attributes set
        // below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        editText = (EditText) contentView.findViewById(R.id.input_dialog_edit);
        TextView sendView = (TextView) contentView.findViewById(R.id.input_dialog_send);
        sendView.setText(ResourceHelper.getInstance().getString(R.string.send));
        sendView.setOnClickListener(v -> {
            // Trimming means text of only spaces is not sent. In that case the field is also left
            // as it is.
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The field is cleared before the callback runs, and the callback gets the local copy
            // of the text.
            editText.setText("");
            if (callback != null) {
                callback.onStringResult(text);
            }
        });
        setContentView(contentView);
        Window window = getWindow();
        // getWindow can return null, in which case the default window layout is kept.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            // Asks for the keyboard to be visible as soon as the dialog shows.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }
}
