/*
 * One-button dialog whose acknowledge button has no listener. Each showTip call replaces the
 * message and shows the dialog.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;

/**
 * One-button tip about sending gifts; the tip is a string resource.
 */
public class GiftTipDialog extends ConfirmDialog {

    public GiftTipDialog(Context context) {
        super(context);
        setContentGravity(Gravity.CENTER);
        setButton(ResourceHelper.getInstance().getString(R.string.i_know), null);
    }

    public void showTip(int tipRes) {
        // tipRes must be a string resource id, and it is resolved at show time in the current
        // language.
        setMessage(ResourceHelper.getInstance().getString(tipRes));
        show();
    }
}
