package com.quavovo.hsing.kroomui;

import android.app.Activity;

/**
 * The K-room dialog hub under the name some callers use: KRoomDialogManager implements it, and
 * getInstance() returns that manager.
 */
public interface KRoomPresenter {

    static KRoomPresenter getInstance() {
        return KRoomDialogManager.getInstance();
    }

    Activity getActivityOrNull();

    void showTipDialog(String title, String message);

    void showGiftOrWarn();

    void showErrorTip(int code);
}
