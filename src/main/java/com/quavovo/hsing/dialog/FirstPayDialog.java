/*
 * Shows a centered, fixed-width dialog telling the user their first payment succeeded, with a
 * close icon and a confirm button that both dismiss it. The constructor builds and styles the
 * whole view tree up front and wires both clicks to this class. onCreate then installs that
 * prebuilt view in the window and sizes it. Each click is reported to the Sensors analytics helper
 * after the dismiss check.
 */
package com.quavovo.hsing.dialog;

import android.app.Activity;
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
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.CountdownDialog;

public final class FirstPayDialog extends CountdownDialog implements View.OnClickListener {
    private final View contentView;

    public FirstPayDialog(Activity activity) {
        super(activity, R.style.dialog);
        // Inflated with a null parent, so the XML root's layout params are not applied; the window
        // size comes from the attributes set in onCreate.
        contentView = getLayoutInflater().inflate(R.layout.dialog_first_pay, null);
        // Gives the card a white fill with 8dp rounded corners.
        BackgroundBuilder.factory.create(contentView).setSolidStroke(
                HSingApplication.getResColor(R.color.pure_white),
                ScreenUtil.dpToPxRadius(8.0f), 0, 0);
        // the close button id lives in the other module's resources
        contentView.findViewById(com.km.wekara.R.id.close_iv).setOnClickListener(this);

        TextView tv = contentView.findViewById(R.id.desc_tv);
        tv.setText(HSingApplication.getResString(R.string.first_pay_success_tip));

        TextView confirmTv = contentView.findViewById(R.id.confirm_tv);
        confirmTv.setText(HSingApplication.getResString(R.string.confirm));
        // The confirm button gets an orange fill with a 19dp corner radius.
        BackgroundBuilder.factory.create(confirmTv).setSolidStroke(
                HSingApplication.getResColor(R.color.orange),
                ScreenUtil.dpToPxRadius(19.0f), 0, 0);
        confirmTv.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each window step is guarded so a missing window skips it instead of throwing; the fields
        // are written into one params object and then pushed back with setAttributes so the window
        // applies them.
        Window window = getWindow();
        if (window != null) {
            window.setContentView(contentView);
        }
        WindowManager.LayoutParams params = window == null ? null : window.getAttributes();
        if (params != null) {
            // Width is fixed at 268.67dp converted to pixels, while height wraps the content.
            params.width = ScreenUtil.dpToPx(268.67f);
        }
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (params != null) {
            params.gravity = Gravity.CENTER;
        }
        if (window != null) {
            window.setAttributes(params);
        }

        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The id is boxed so a null view gives a null id and both comparisons fail without
        // dismissing; the tracking call still runs for every click.
        Integer id = v != null ? v.getId() : null;
        if ((id != null && id == com.km.wekara.R.id.close_iv)
                || (id != null && id == R.id.confirm_tv)) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
