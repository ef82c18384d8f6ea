/*
 * Untitled tip bubble whose content is read from RoomRouter on every show, so it reflects the
 * room's current introduction.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.utils.ResourceHelper;

import JNI.pack.RoomRouter;

/**
 * The room's introduction in a tip bubble, read when it is shown.
 */
public class RoomIntroPopup extends TipPopup {

    public RoomIntroPopup(Context context) {
        super(context);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        KRoomInfo info = RoomRouter.getRoomInfo();
        // A missing room info and an empty intro both fall back to the no-intro string.
        String intro = info == null ? null : info.getIntro();
        setContent(TextUtils.isEmpty(intro) ? ResourceHelper.getInstance().getString(R.string.kroom_no_intro) : intro);
        super.showAtLocation(parent, gravity, x, y);
    }
}
