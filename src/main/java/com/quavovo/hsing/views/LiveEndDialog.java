package com.quavovo.hsing.views;

import android.app.Activity;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.callback.StringCallback;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * Says that the live show has ended: type 0 for the host, 1 for the audience. Closing it reports
 * the type to the callback.
 */
public class LiveEndDialog extends ConfirmDialog {
    private final int type;

    public LiveEndDialog(Activity activity, int type, StringCallback callback) {
        super(activity);
        this.type = type;
        setContentGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setShowClose(false);
        setButton(ResourceHelper.getInstance().getString(R.string.ok), (handle, which) -> {
            if (callback != null) {
                callback.onStringResult(String.valueOf(type));
            }
        });
        refresh();
    }

    /** Shows the text again in the current language. */
    public void refresh() {
        setMessage(ResourceHelper.getInstance().getString(type == 0 ? R.string.live_finished : R.string.live_finished_by_owner));
    }
}
