package com.quavovo.hsing.adapter;

import android.app.Activity;

import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.StickSongManager;
import com.quavovo.hsing.views.DialogHandle;

/**
 * Confirm button of the works list's "remove from top" dialog: asks the server to unstick the
 * work and closes the dialog.
 */
public class DeleteTopConfirmListener implements DialogButtonListener {
    private final Activity activity;
    private final SongFriendsCircleItem item;

    public DeleteTopConfirmListener(Activity activity, SongFriendsCircleItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onButtonClick(DialogHandle dialog, int which) {
        dialog.cancel();
        if (!activity.isFinishing()) {
            StickSongManager.getInstance().cancelStickSong(item);
        }
    }
}
