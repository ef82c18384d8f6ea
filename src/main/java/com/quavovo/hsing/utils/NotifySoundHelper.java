/*
 * Plays a new-message sound and gives short or two-pulse vibration feedback, all through static
 * methods.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;

public class NotifySoundHelper {

    private static int newMsgSoundId;
    /**
     * Pool of up to three streams on the system stream type.
     */
    private static SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);

    static {
        // Loading runs when the class is first used, and the following sleep blocks that calling
        // thread for 500 ms, giving the sound time to load before the first play.
        newMsgSoundId = soundPool.load(HSingApplication.getInstance(), R.raw.im_new_msg_notity, 1);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * simple_vibrate_effect
     */
    public static void vibrateShort() {
        Vibrator vibrator = (Vibrator) HSingApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * play new message sound
     */
    public static void playNewMsgSound() {
        if (soundPool != null) {
            soundPool.play(newMsgSoundId, 1, 1, 0, 0, 1);
        }
    }

    /**
     * double_vibrate_effect
     */
    public static void vibratePattern() {
        Vibrator vibrator = (Vibrator) HSingApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 0 ms, vibrates 120 ms, pauses 150 ms, then vibrates 120 ms again; -1 means the
        // pattern does not repeat.
        long[] pattern = {0, 120, 150, 120};
        vibrator.vibrate(pattern, -1);

    }
}
