/*
 * A full-screen dialog that the user cannot cancel; its only control is a text view that runs the
 * caller's click listener.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.BaseDialog;

public class MvRecordStopDialog extends BaseDialog {

    private View rootView;

    public MvRecordStopDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);

        // The back key and outside taps do nothing, so the dialog closes only when code calls
        // dismiss, such as the given listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        rootView = View.inflate(context, R.layout.dialog_mv_record_stop, null);
        TextView tv = rootView.findViewById(R.id.stop_tv);
        tv.setText(ResourceHelper.getInstance().getString(R.string.continue_recorded));
        tv.setOnClickListener(listener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = this.getWindow();
        win.setContentView(rootView);
        WindowManager.LayoutParams p = win.getAttributes();  //获取对话框当前的参数值
        // MATCH_PARENT for both sizes makes the window fill the screen.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.CENTER;
        win.setAttributes(p);
        // Clearing FLAG_ALT_FOCUSABLE_IM makes input-method behaviour follow the window's normal
        // focusability.
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
