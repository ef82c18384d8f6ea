package com.quavovo.hsing.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;

/**
 * The room's notice; an empty notice says there is none.
 */
public class RoomNoticeDialog extends ConfirmDialog {

    public RoomNoticeDialog(Context context) {
        super(context);
        setTitle(ResourceHelper.getInstance().getString(R.string.room_notice));
        setButton(ResourceHelper.getInstance().getString(R.string.i_know), null);
    }

    /** cancelable tells whether back and an outside touch close it. */
    public void showNotice(String notice, boolean cancelable) {
        setMessage(TextUtils.isEmpty(notice) ? ResourceHelper.getInstance().getString(R.string.no_notice) : notice);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        show();
    }
}
