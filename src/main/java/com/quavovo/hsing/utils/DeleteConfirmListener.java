/*
 * Positive-button handler for the delete confirmation. When the work's SongId is nonzero, it shows
 * a loading dialog with the deleting text and starts deleting that song, passing the source id the
 * more menu was last opened with.
 */
package com.quavovo.hsing.utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.async.DeleteSongTask;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;

class DeleteConfirmListener implements OnItemSelectListener {
    final WorkMenuItemClickListener outer;

    DeleteConfirmListener(WorkMenuItemClickListener outer) {

        this.outer = outer;
    }

    @Override
    public void onClick(DialogHandle dialog, int which) {
        if (outer.item.mSong.SongId != 0) {
            LoadingDialog2.showLoading(outer.activity, R.string.deleting, false);
            new DeleteSongTask(outer.item.mSong.SongId, WorkMoreMenu.currentSourceId).deleteSong();
        }
    }
}
