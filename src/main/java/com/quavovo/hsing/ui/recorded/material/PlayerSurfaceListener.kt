/*
 * Hands the TextureView's texture to the given MediaPlayer as a new Surface, both when it becomes
 * available and on each update. Size changes are ignored, and returning false when the texture is
 * destroyed leaves releasing it to the caller.
 */
package com.quavovo.hsing.ui.recorded.material

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView

class PlayerSurfaceListener(private val player: MediaPlayer) : TextureView.SurfaceTextureListener {

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        player.setSurface(Surface(surface))
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        player.setSurface(Surface(surface))
    }
}
