/*
 * Centered, fixed-size dialog that shows three lines of text from string resources and closes from
 * its close button. The content is inflated and filled in the constructor and attached to the
 * window only in onCreate, where size, gravity and dimming are set.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BaseDialog;

public class RecordIllDialog extends BaseDialog {
    private TextView line1Text;
    private TextView line2Text;
    private TextView line3Text;
    private View contentView;

    public RecordIllDialog(Context context) {
        super(context, R.style.dialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_record_ill, null);

        line1Text = (TextView) contentView.findViewById(R.id.record_ill_tv1);
        line2Text = (TextView) contentView.findViewById(R.id.record_ill_tv2);
        line3Text = (TextView) contentView.findViewById(R.id.record_ill_tv3);
        line1Text.setText(HSingApplication.getResString(R.string.record_ill1));
        line2Text.setText(HSingApplication.getResString(R.string.record_ill2));
        line3Text.setText(HSingApplication.getResString(R.string.record_ill3));

        // The dialog is dismissed first, then the click is reported to tracking.
        contentView.findViewById(R.id.record_ill_close).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams params = window.getAttributes();
        // 288 by 432dp, centered, with 60% dimming behind it.
        params.width = ScreenUtil.dpToPx(288);
        params.height = ScreenUtil.dpToPx(432);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        // Clearing FLAG_ALT_FOCUSABLE_IM leaves the window's soft-keyboard behaviour to its
        // focusable flag alone.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


}
