package com.quavovo.hsing.utils;

import android.view.View;

import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.views.KRoomEnterTextView;

/**
 * Shows who enters a radio room: special users (car, VIP, noble) run through the enter banner.
 */
public class RadioEnterController {

    private final KRoomEnterTextView enterView;

    public RadioEnterController(KRoomEnterTextView enterView) {
        this.enterView = enterView;
    }

    public void showEnter(KRoomUserInfo user, boolean special) {
        if (enterView != null && user != null && special) {
            enterView.setVisibility(View.VISIBLE);
            enterView.enqueue(user);
        }
    }

    /** Hides the banner, as when the room closes or changes. */
    public void reset() {
        if (enterView != null) {
            enterView.setVisibility(View.GONE);
        }
    }
}
