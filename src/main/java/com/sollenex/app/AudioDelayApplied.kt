/*
 * Sets the player's audio delay under the shared player command mutex and reports false if the
 * player throws.
 */
package com.sollenex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal class AudioDelayApplied(
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val safeDelayMs: Int
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean = playerCommandMutex.withLock {
        // The value is widened to Long before scaling from milliseconds to microseconds, so large
        // inputs cannot overflow Int; for example, 250 becomes 250000.
        val safeDelayMicros = safeDelayMs.toLong() * 1000L
        try {
            vlcPlayer.setAudioDelay(safeDelayMicros)
        } catch (_: Exception) {
            false
        }
    }
}
