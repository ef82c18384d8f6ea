/*
 * Base dialog that acts as its own click listener; its click handler does nothing.
 */
package com.quavovo.hsing.dialog;

import android.app.Dialog;
import android.view.View;

public class BaseDialog extends Dialog implements View.OnClickListener {

    protected BaseDialog() {
        super(null);
    }

    @Override
    public void onClick(View v) {

    }
}
