/*
 * On dispose, unregisters the owner from ActivePlaybackRegistry, then detaches the player's event
 * listener and ignores any exception from that call.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult

import org.videolan.libvlc.MediaPlayer

private class VlcPlaybackDisposeEffect(
    private val owner: Any,
    private val player: MediaPlayer
) : DisposableEffectResult {
    override fun dispose() {
        ActivePlaybackRegistry.unregister(owner)
        try {
            player.setEventListener(null)
        } catch (e: Exception) {
        }
    }
}
