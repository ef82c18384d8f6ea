package com.quavovo.hsing.adapter;

import android.app.Activity;
import android.content.Intent;

import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.DialogHandle;

/**
 * "Join VIP" button of the dialog shown when a non-VIP tries to put a work on top: opens the join
 * VIP page.
 */
public class VipTopJoinListener implements DialogButtonListener {
    private final Activity activity;

    public VipTopJoinListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(DialogHandle dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(activity, BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.joinVipUrl);
        activity.startActivity(intent);
    }
}
