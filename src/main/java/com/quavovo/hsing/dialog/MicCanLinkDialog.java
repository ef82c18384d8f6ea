/*
 * Bottom sheet that switches whether microphone linking is allowed. setLinkState shows the sheet,
 * stores the current state as the action button's tag and chooses the matching hint and button
 * text. A tap reads that tag back and sends the opposite request through
 * RoomRouter.changeMicControl. Without a network connection a tap only shows a toast and leaves
 * the sheet open.
 */
package com.quavovo.hsing.dialog;

import JNI.pack.RoomRouter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.AppDialog;
import com.quavovo.hsing.views.CustomToast;

public class MicCanLinkDialog extends AppDialog implements View.OnClickListener {

    private View contentView;
    private TextView hintView;
    private TextView actionButton;

    public MicCanLinkDialog(Context context) {
        super(context, R.style.dialog);
        contentView = View.inflate(context, R.layout.dialog_control_miccanlink, null);
        hintView = contentView.findViewById(R.id.control_miccanlink_hint);
        actionButton = contentView.findViewById(R.id.control_miccanlink_bt);
        actionButton.setOnClickListener(this);
    }

    /**
     * Must run before any click, because onClick unboxes the tag stored here. true means linking
     * is currently on, so the texts offer to close it.
     */
    public void setLinkState(boolean canLink) {
        super.show();
        actionButton.setTag(canLink);
        if (canLink) {
            hintView.setText(ResourceHelper.getInstance().getString(R.string.close_link_hint));
            actionButton.setText(ResourceHelper.getInstance().getString(R.string.close_link));
        } else {
            hintView.setText(ResourceHelper.getInstance().getString(R.string.open_link_hint));
            actionButton.setText(ResourceHelper.getInstance().getString(R.string.open_link));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(320.67f);
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.6f;
        params.windowAnimations = R.style.popWindow_animation; //自定义动画
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (NetworkUtils.isNetworkConnected()) {
            dismiss();
            // A tag of true sends "0" to turn linking off, and false sends "1" to turn it on. The
            // sheet is dismissed before the request goes out.
            boolean tag = (boolean) actionButton.getTag();
            if (tag) {
                RoomRouter.changeMicControl("0");
            } else {
                RoomRouter.changeMicControl("1");
            }
        } else {
            CustomToast.showPlainText(HSingApplication.getContext(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
