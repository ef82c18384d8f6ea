package com.quavovo.hsing.dialog;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.agora.PlayerCallback;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.views.BaseDialog;

/**
 * The room's song list (KRoomSongListFragment, a DialogFragment) held as the room's dialogs are:
 * show and dismiss open and close the fragment.
 */
public class OrderSongListDialog extends BaseDialog {
    private final Activity activity;
    private final KRoomSongListFragment fragment;

    public OrderSongListDialog(Activity activity, KRoomSongListFragment fragment, PlayerCallback callback) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void show() {
        if (activity instanceof FragmentActivity && !activity.isFinishing() && !fragment.isAdded()) {
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "KRoomSongListFragment");
        }
    }

    /** Reloads the ordered songs while the list is open. */
    public void refresh() {
        if (fragment.isAdded()) {
            fragment.refreshOrderedSongs();
        }
    }

    @Override
    public boolean isShowing() {
        return fragment.isAdded();
    }

    @Override
    public void dismiss() {
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
