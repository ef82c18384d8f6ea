// Stand-in for the voice SDK's (com.dorlerex.sdk) audio route: whether sound goes to the loudspeaker.
package com.dorlerex.sdk.channel;

import android.content.Context;
import android.media.AudioManager;

public final class AudioOutput {
    private static Context context;

    private AudioOutput() {
    }

    public static void setContext(Context ctx) {
        context = ctx != null ? ctx.getApplicationContext() : null;
    }

    public static boolean isSpeaker() {
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isSpeakerphoneOn();
    }
}
