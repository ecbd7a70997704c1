/*
 * Provides the cleanup for a DisposableEffect around an ExoPlayer. When dispose runs, it first
 * detaches the ErrorListener and unregisters playbackOwner from ActivePlaybackRegistry. It then
 * passes the released flag, the player, streamUrl and playerDelegate to releaseEpgMiniPlayerOnce.
 */
package com.sollenex.app

import java.util.concurrent.atomic.AtomicBoolean

internal class OnDispose2(
    private val activePlayer: androidx.media3.exoplayer.ExoPlayer,
    private val errorListener: ErrorListener,
    private val playbackOwner: Any,
    private val released: AtomicBoolean,
    private val streamUrl: String,
    private val playerDelegate: androidx.compose.runtime.MutableState<androidx.media3.exoplayer.ExoPlayer?>
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        activePlayer.removeListener(errorListener)
        ActivePlaybackRegistry.unregister(playbackOwner)
        releaseEpgMiniPlayerOnce(released, activePlayer, streamUrl, playerDelegate)
    }
}
