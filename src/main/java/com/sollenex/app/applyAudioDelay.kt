/*
 * Under the shared player-command mutex, sends the stored audio delay to the player and returns
 * false if the call throws.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun applyAudioDelay(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    audioDelayMs: MutableState<Int>
): Boolean = playerCommandMutex.withLock {
    try {
        // Converts milliseconds to microseconds, so 250 becomes 250000.
        vlcPlayer.setAudioDelay(audioDelayMs.value * 1_000L)
    } catch (e: Exception) {
        false
    }
}
