package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ConfirmDialog;

/**
 * Asks the user to choose a song first; what follows is up to the dismiss listener.
 */
public class SongChooseDialog extends ConfirmDialog {

    public SongChooseDialog(Context context) {
        super(context);
        setContentGravity(Gravity.CENTER);
        setMessage(ResourceHelper.getInstance().getString(R.string.choose_song_hint));
        setButton(ResourceHelper.getInstance().getString(R.string.confirm), null);
    }
}
