package com.quavovo.hsing.dialog;

import android.content.Context;

import com.quavovo.hsing.callback.PlayerValueListener;

/**
 * The sound settings panel (SoundEffectDialog2) under the name the K-room uses.
 */
public class AudioSettingDialog extends SoundEffectDialog2 {

    public AudioSettingDialog(Context context) {
        super(context);
    }

    public void setCallback(PlayerValueListener listener) {
        setEffectListener(listener);
    }
}
