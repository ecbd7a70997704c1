/*
 * On effect disposal, unregisters the playback owner from ActivePlaybackRegistry, then detaches
 * the player's event listener. Any exception from detaching is ignored.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult
import org.videolan.libvlc.MediaPlayer

class VlcPlaybackDisposable(
    private val vlcPlaybackOwner: Any,
    private val vlcPlayer: MediaPlayer
) : DisposableEffectResult {
    override fun dispose() {
        ActivePlaybackRegistry.unregister(vlcPlaybackOwner)
        try {
            vlcPlayer.setEventListener(null)
        } catch (_: Exception) {
        }
    }
}
