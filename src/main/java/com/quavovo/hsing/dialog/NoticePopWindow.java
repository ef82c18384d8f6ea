/*
 * Shows a fixed-size popup in which the room's bulletin is edited and published. Showing it fills
 * the field from the current room held by KRoomHandler. The commit tap sends the text through
 * RoomRouter.changeRoomInfo and, only when that call returns true, writes the same text back to
 * the current room and closes. A live counter under the field reports the text's length against a
 * limit of 140.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.RoomRouter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.views.LengthLimitWatcher;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

public class NoticePopWindow extends BasePopupWindow implements View.OnClickListener {

    private EditText contentEdit;
    private TextView limitText;
    private TextView commitText;
    private ImageView closeIv;


    public NoticePopWindow(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.pop_kroom_radio_write_notice, null));
        setWidth(ScreenUtil.dpToPx(307.67f));
        setHeight(ScreenUtil.dpToPx(250f));
        setAnimationStyle(-1);
        setDimBackground(false);

        initViews();
        initOptional();
    }

    private void initViews() {
        TextView titleText = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_notice_title_tv);
        titleText.setText(ResourceHelper.getInstance().getString(R.string.live_notice));

        TextView hintEdit = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_notice_et);
        hintEdit.setText(ResourceHelper.getInstance().getString(R.string.say_something));

        TextView commitText1 = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_notice_commit_tv);
        commitText1.setText(ResourceHelper.getInstance().getString(R.string.publish_now));
        closeIv = (ImageView) getContentView().findViewById(R.id.pop_kroom_radio_notice_close_iv);
        closeIv.setOnClickListener(this);
        contentEdit = (EditText) getContentView().findViewById(R.id.pop_kroom_radio_notice_et);
        limitText = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_notice_limit_tv);
        commitText = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_notice_commit_tv);
        commitText.setOnClickListener(this);
        // Starts at zero; the watcher below replaces this text on every edit.
        limitText.setText("0/140");
        // The watcher is built with 280 while the counter shows 140, the halved scale: a measured
        // length of 9 reads 4/140, because integer division drops the remainder. Text is trimmed
        // before measuring, so leading and trailing spaces do not count.
        contentEdit.addTextChangedListener(new LengthLimitWatcher(contentEdit, 280, false) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the counter shows half of the measured length
                limitText.setText(TextUtil.getGbkByteLength(s.toString().trim()) / 2 + "/140");
            }
        });
    }

    private void initOptional() {

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_kroom_radio_notice_close_iv:
                dismiss();
                break;
            case R.id.pop_kroom_radio_notice_commit_tv:
                String bulletin = contentEdit.getText().toString();
                // Only a zero-length string is rejected, so text made only of spaces goes on to
                // the server call. The early return skips the tracking call at the end of the
                // method, so that call is made here first.
                if (bulletin.isEmpty()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // On false a network-failure toast appears, and the popup stays open with the
                // typed text intact; the cached room is left unchanged.
                boolean result = RoomRouter.changeRoomInfo(null, bulletin, 2);
                if (!result) {
                    Toast.makeText(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The cached bulletin is updated only after the call succeeded, so the next
                // showing pre-fills the text that was actually published.
                KRoomHandler.getInstance().getCurrentRoom().setBulletin(bulletin);
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Every showing resets the field to the current room's bulletin, discarding unsaved edits,
        // and the next line puts the cursor after the last character.
        contentEdit.setText(KRoomHandler.getInstance().getCurrentRoom().getBulletin());
        contentEdit.setSelection(contentEdit.getText().length());
    }
}
