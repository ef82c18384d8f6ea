/*
 * Shows a fixed-size popup for renaming the current room. Showing it fills the field with the name
 * held by KRoomHandler's current room. The save tap checks connectivity, rejects an empty name,
 * sends the name through RoomRouter.changeRoomName and, only on a true result, stores it on the
 * current room, confirms with a toast and closes. The counter beneath the field reports the name's
 * length against a limit of 10.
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
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LengthLimitWatcher;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

public class RoomNamePopWindow extends BasePopupWindow implements View.OnClickListener{

    private ImageView closeIv;
    private EditText nameEdit;
    private TextView limitText;
    private TextView commitText;

    public RoomNamePopWindow(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.pop_kroom_radio_write_name, null));
        setWidth(ScreenUtil.dpToPx(307.67f));
        setHeight(ScreenUtil.dpToPx(250f));
        setAnimationStyle(-1);
        setDimBackground(false);

        initViews();
        initOptional();
    }

    private void initViews() {
        TextView titleText = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_notice_title_tv);
        titleText.setText(ResourceHelper.getInstance().getString(R.string.radio_room_name));
        closeIv = (ImageView) getContentView().findViewById(R.id.pop_kroom_radio_notice_close_iv);
        closeIv.setOnClickListener(this);
        nameEdit = (EditText) getContentView().findViewById(R.id.pop_kroom_radio_notice_et);
        nameEdit.setHint(ResourceHelper.getInstance().getString(R.string.kroom_name));
        limitText = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_notice_limit_tv);
        commitText = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_notice_commit_tv);
        commitText.setText(ResourceHelper.getInstance().getString(R.string.save));
        commitText.setOnClickListener(this);
        limitText.setText("0/10");
        // The watcher gets 20 while the counter shows 10: a measured length of 7 reads 3/10,
        // because integer division drops the half. Trimming first keeps leading and trailing
        // spaces out of the count.
        nameEdit.addTextChangedListener(new LengthLimitWatcher(nameEdit, 20, false) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the counter shows half of the measured length
                limitText.setText(TextUtil.getGbkByteLength(s.toString().trim()) / 2 + "/10");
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
                // Without a connection nothing is sent; only a no-network toast shows and the
                // popup stays open.
                if (NetworkUtils.isNetworkConnected()) {
                    String roomName = nameEdit.getText().toString();
                    // The check is on the untrimmed text, so a name made only of spaces passes to
                    // the server. The early return bypasses the tracking call at the end of the
                    // method, so it is made here first.
                    if (roomName.isEmpty()) {
                        CustomToast.showPlainText(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(R.string.input_room_name));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    boolean result = RoomRouter.changeRoomName(roomName);
                    // A false result shows a failure toast and leaves both the popup and the
                    // cached name as they were.
                    if (!result) {
                        Toast.makeText(HSingApplication.getAppContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The name is stored locally only after success, so a reopened popup shows the
                    // name the server accepted.
                    KRoomHandler.getInstance().getCurrentRoom().setRname(roomName);
                    CustomToast.showStringById(HSingApplication.getAppContext(), R.string.save_success);
                    dismiss();
                } else {
                    CustomToast.showStringById(HSingApplication.getAppContext(), R.string.no_network);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Each showing resets the field to the stored name, dropping unsaved typing, and the next
        // line places the cursor at the end.
        nameEdit.setText(KRoomHandler.getInstance().getCurrentRoom().getRname());
        nameEdit.setSelection(nameEdit.getText().length());
    }
}
