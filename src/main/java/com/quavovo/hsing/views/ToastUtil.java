package com.quavovo.hsing.views;

import android.content.Context;

/**
 * The name most callers use for CustomToast: its static show methods are CustomToast's.
 */
public class ToastUtil extends CustomToast {

    private ToastUtil(Context context) {
        super(context);
    }
}
