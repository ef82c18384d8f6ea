package com.quavovo.hsing.views;

import android.content.Context;

/**
 * BaseDialog under the name some dialogs extend.
 */
public class AppDialog extends BaseDialog {

    public AppDialog(Context context) {
        super(context);
    }

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
