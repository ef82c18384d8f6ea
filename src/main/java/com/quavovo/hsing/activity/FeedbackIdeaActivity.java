/*
 * Takes a feedback text and an optional contact and posts them to the server. onClick checks the
 * trimmed text, builds the parameters with the user's uid and token, shows a loading dialog and
 * sends a POST. The response is moved to the UI thread and handled by onSent, which closes the
 * dialog and then either finishes the screen or shows an error toast.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends the user's feedback (settings, Me tab, main menu, web "kcismyson://"): the text and an
 * optional contact go to the feedback.addIdea action; the screen closes once the server took it.
 */
public class FeedbackIdeaActivity extends BasicActivity implements View.OnClickListener {
    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_idea);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.feedback, clickListener);
        contentEdit = findViewById(R.id.activity_feedback_idea_content);
        contentEdit.setHint(ResourceHelper.getInstance().getString(R.string.feedback_content_hint));
        contactEdit = findViewById(R.id.activity_feedback_idea_contact);
        contactEdit.setHint(ResourceHelper.getInstance().getString(R.string.feedback_contact_hint));
        TextView submit = findViewById(R.id.activity_feedback_idea_submit);
        submit.setText(ResourceHelper.getInstance().getString(R.string.commit));
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so input made only of whitespace counts as empty and is refused,
        // with the hint text shown as a toast.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.feedback_content_hint));
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "feedback.addIdea");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("content", content);
        // The contact is optional and is sent as an empty string when left blank.
        params.put("contact", contactEdit.getText().toString().trim());
        LoadingDialog2.show(this);
        // onSent touches the dialog, toasts and the activity, so it is posted to the UI thread
        // whatever thread the callback runs on.
        HttpUtils.request(UrlConfig.webIndexUrl, "feedback.addIdea", HttpUtils.HttpMethod.POST, params,
                (status, response, code, extra) -> runOnUiThread(() -> onSent(status, response)), 0, null);
    }

    private void onSent(int status, String response) {
        // The dialog is dismissed before the finishing check, so it closes even when the screen is
        // already going away.
        LoadingDialog2.dismiss();
        if (isFinishing()) {
            return;
        }
        try {
            // Only HTTP 200 is parsed; any other status, or a body that is not valid JSON, falls
            // through to the generic network tip at the end.
            if (status == 200) {
                JSONObject json = new JSONObject(response);
                if (ResponseParser.isSuccess(json)) {
                    ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.feedback_sent));
                    finish();
                    return;
                }
                // A 200 reply that the parser rejects shows the server's own message and keeps the
                // screen open, with the typed text, for another try.
                ToastUtil.showPlainText(this, ResponseParser.getErrorMessage(json));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
    }
}
