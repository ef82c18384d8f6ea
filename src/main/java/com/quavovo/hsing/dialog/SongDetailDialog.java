package com.quavovo.hsing.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.quavovo.hsing.model.Song;

/**
 * The save-the-recording dialog (SaveSongDialog) under the name the K-room uses.
 */
public class SongDetailDialog extends SaveSongDialog {

    public SongDetailDialog(Context context, DialogInterface.OnDismissListener listener) {
        super(context, listener);
    }

    /** Shows the dialog for the song recorded at time. */
    public void setSong(Song song, long time) {
        showWithSong(song, time);
    }
}
