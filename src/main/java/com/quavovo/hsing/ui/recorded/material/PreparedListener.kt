/*
 * Starts any MediaPlayer as soon as it finishes preparing; it is a single stateless shared object.
 */
package com.quavovo.hsing.ui.recorded.material

import android.media.MediaPlayer

object PreparedListener : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
    }
}
