/*
 * Detaches the diagnostics listener from the player when the Compose effect that added it is
 * disposed.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenDisposeEffect1(
    private val scope: DisposableEffectScope,
    private val player: ExoPlayer,
    private val diagnosticsListener: PlayerScreenDiagnosticsListener
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching keeps an exception from removal from escaping dispose.
        runCatching { player.removeListener(diagnosticsListener) }
    }
}
