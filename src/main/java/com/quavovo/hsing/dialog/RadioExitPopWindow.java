/*
 * An exit confirmation popup for a radio room, offering exit, minimise and close. The exit and
 * minimise buttons both forward the clicked view to one listener set by the caller, which tells
 * them apart by view id. Every click on a wired view dismisses the popup afterwards. Each time the
 * popup is shown, the hint text is rebuilt from the current mic state read through KRoomHandler.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

public class RadioExitPopWindow extends BasePopupWindow implements View.OnClickListener {
    private ImageView closeIv;
    private TextView exitTv, miniTv, hintTv;
    /**
     * One listener is shared by the exit and minimise buttons. If it is null, those buttons only
     * dismiss the popup.
     */
    private View.OnClickListener exitListener;

    public RadioExitPopWindow(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.pop_kroom_radio_exit, null));
        // Fractional dp values are passed straight to ScreenUtil.dpToPx, which sets the popup's
        // fixed width and height.
        setWidth(ScreenUtil.dpToPx(307.67f));
        setHeight(ScreenUtil.dpToPx(202.67f));
        setAnimationStyle(-1);

        setDimBackground(false);
        initViews();
    }

    private void initViews() {

        TextView titleTx = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_exit_title_tv);
        titleTx.setText(ResourceHelper.getInstance().getString(R.string.exit_radio_room));
        closeIv = (ImageView) getContentView().findViewById(R.id.pop_kroom_radio_exit_close_iv);
        closeIv.setOnClickListener(this);

        exitTv = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_exit_exit);
        exitTv.setText(ResourceHelper.getInstance().getString(R.string.do_exit));

        miniTv = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_exit_mini);
        miniTv.setText(ResourceHelper.getInstance().getString(R.string.link_mic_mini));

        hintTv = (TextView) getContentView().findViewById(R.id.pop_kroom_radio_exit_hint);
        hintTv.setText(ResourceHelper.getInstance().getString(R.string.hint_exit_room));

        // The close icon was wired above. These two buttons share the same onClick, which branches
        // on view id.
        exitTv.setOnClickListener(this);
        miniTv.setOnClickListener(this);
    }

    public void setOnExitClickListener(View.OnClickListener listener) {
        this.exitListener = listener;
    }

    /**
     * The close icon matches no case, so it reaches only dismiss and tracking. Exit and minimise
     * first call exitListener with the clicked view, then dismiss.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_kroom_radio_exit_exit:
            case R.id.pop_kroom_radio_exit_mini:
                if (exitListener != null) {
                    exitListener.onClick(v);
                }
                break;
        }
        // The popup is dismissed after every click, whether or not a listener ran.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The popup is shown before the hint is filled in, so hintTv always has the text for the
        // mic state at the moment of showing.
        super.showAtLocation(parent, gravity, x, y);
        // the hint text depends on the current mic state
        int state = KRoomHandler.micUserInfo().getMicState();
        String dialog;
        // States 2 and 3 each pick their own message. Any other state value falls back to the
        // generic exit confirmation.
        switch (state) {
            case 2:
                dialog = ResourceHelper.getInstance().getString(R.string.sure_leave_with_mic);
                break;
            case 3:
                dialog = ResourceHelper.getInstance().getString(R.string.sure_leave);
                break;
            default:
                dialog = ResourceHelper.getInstance().getString(R.string.confirm_exit_kroom_radio);
                break;
        }
        hintTv.setText(dialog);
    }
}
