/*
 * Takes the name and singer of a missing song and posts them to the server as a request. onClick
 * requires a song name, adds the user's uid and token, shows a loading dialog and sends a POST.
 * The reply is moved to the UI thread and handled by onSent, which closes the dialog and either
 * finishes the screen with a thank-you toast or shows an error.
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
 * Asks for a song that the search did not find (search "I want feedback", empty song search): the
 * song name and singer go to the song.reqMusic action; the screen closes once the server took it.
 */
public class FeedbackMusicActivity extends BasicActivity implements View.OnClickListener {
    private EditText songEdit;
    private EditText singerEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_music);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.i_want_feedback, clickListener);
        songEdit = findViewById(R.id.activity_feedback_music_song);
        songEdit.setHint(ResourceHelper.getInstance().getString(R.string.feedback_song_hint));
        singerEdit = findViewById(R.id.activity_feedback_music_singer);
        singerEdit.setHint(ResourceHelper.getInstance().getString(R.string.input_singer_tips));
        TextView submit = findViewById(R.id.activity_feedback_music_submit);
        submit.setText(ResourceHelper.getInstance().getString(R.string.commit));
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The song name is required after trimming, so blank input toasts the song hint and sends
        // nothing; the singer is optional.
        String song = songEdit.getText().toString().trim();
        if (TextUtils.isEmpty(song)) {
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.feedback_song_hint));
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "song.reqMusic");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("song_name", song);
        // A blank singer field is sent as an empty string.
        params.put("singer", singerEdit.getText().toString().trim());
        LoadingDialog2.show(this);
        // onSent changes the UI, so it is posted to the main thread whichever thread the callback
        // runs on.
        HttpUtils.request(UrlConfig.webIndexUrl, "song.reqMusic", HttpUtils.HttpMethod.POST, params,
                (status, response, code, extra) -> runOnUiThread(() -> onSent(status, response)), 0, null);
    }

    private void onSent(int status, String response) {
        // The dialog is closed first, so it goes away even when the screen is already finishing.
        LoadingDialog2.dismiss();
        if (isFinishing()) {
            return;
        }
        try {
            // Only status 200 is parsed; other statuses, or a body that cannot be parsed as JSON,
            // end at the network tip below.
            if (status == 200) {
                JSONObject json = new JSONObject(response);
                if (ResponseParser.isSuccess(json)) {
                    ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.feedback_sent));
                    finish();
                    return;
                }
                // When the server rejects the request, its message is shown and the screen stays
                // open so the user can send again.
                ToastUtil.showPlainText(this, ResponseParser.getErrorMessage(json));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
    }
}
