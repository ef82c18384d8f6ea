/*
 * Titled tip bubble showing the room's bulletin. The bulletin is read from RoomRouter on each show
 * rather than stored, so the latest notice appears.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.View;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.utils.ResourceHelper;

import JNI.pack.RoomRouter;

/**
 * The room's notice in a tip bubble, read when it is shown.
 */
public class RoomTipPopup extends TipPopup {

    public RoomTipPopup(Context context) {
        super(context);
        // The title is fixed at construction; only the content changes per show.
        setTitle(ResourceHelper.getInstance().getString(R.string.kroom_notice));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        KRoomInfo info = RoomRouter.getRoomInfo();
        // No room info and an empty bulletin both show the no-notice string.
        String notice = info == null ? null : info.getBulletin();
        setContent(TextUtils.isEmpty(notice) ? ResourceHelper.getInstance().getString(R.string.no_notice) : notice);
        super.showAtLocation(parent, gravity, x, y);
    }
}
