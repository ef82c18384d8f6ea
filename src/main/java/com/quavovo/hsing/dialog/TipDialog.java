/*
 * Builds a centred confirmation dialog with no title and a single acknowledgement button that
 * dismisses it.
 */
package com.quavovo.hsing.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

public class TipDialog extends ConfirmDialog {

    public TipDialog(Context context) {
        super(context);
    }

    /**
     * A null activity falls back to the top activity; if that is null too, no dialog is built and
     * null is returned. showTip makes no show call itself, so the returned dialog is only
     * configured.
     */
    public static TipDialog showTip(Activity activity, String content) {
        if (activity == null) {
            activity = ActivityLauncher.getTopActivity();
        }

        if (activity == null) {
            return null;
        }
        TipDialog tipDialog = new TipDialog(activity);
        tipDialog.hideTitle();
        tipDialog.setContentGravity(Gravity.CENTER);
        tipDialog.setContent(content);
        tipDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int position) {
                dialog.dismiss();
            }
        });
        return tipDialog;
    }
}
