/*
 * One-button dialog filled from a Bundle. The title falls back to the hot-event string and the
 * message to an empty string.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.os.Bundle;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;

/**
 * An event of the room: the bundle's "title" and "content".
 */
public class RoomEventDialog extends ConfirmDialog {

    public RoomEventDialog(Context context) {
        super(context);
        setButton(ResourceHelper.getInstance().getString(R.string.i_know), null);
    }

    public void bindData(Bundle bundle) {
        // A null bundle leaves the previous title and message in place.
        if (bundle == null) {
            return;
        }
        setTitle(bundle.getString("title", ResourceHelper.getInstance().getString(R.string.hot_event)));
        setMessage(bundle.getString("content", ""));
    }
}
