/*
 * Tears down Exo playback when the player screen's effect is disposed. It unregisters the owner
 * from ActivePlaybackRegistry, detaches the screen listener, then passes the exoSessionReleased
 * flag, player, stream URL and progress callback to stopExoSessionNow.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean

internal class PlayerScreenDisposeEffect2(
    private val exoPlaybackOwner: Any,
    private val scope: DisposableEffectScope,
    private val player: ExoPlayer,
    private val listener: PlayerScreenListener,
    private val exoSessionReleased: AtomicBoolean,
    private val simpleBackOnly: Boolean,
    private val streamUrl: String,
    private val onProgressChanged: (Long, Long) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        ActivePlaybackRegistry.unregister(exoPlaybackOwner)
        // Removal errors are swallowed, so the session stop on the next line still runs.
        runCatching { player.removeListener(listener) }
        stopExoSessionNow(exoSessionReleased, player, simpleBackOnly, streamUrl, onProgressChanged)
    }
}
