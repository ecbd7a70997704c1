/*
 * Sets a VLC player's audio delay while holding a mutex, converting milliseconds to microseconds,
 * and returns the player's Boolean result; any exception from the player becomes false.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun applyVlcAudioDelay(
    mutex: Mutex,
    player: MediaPlayer,
    delayState: MutableState<Int>
): Boolean {
    return mutex.withLock {
        try {
            // VLC takes the audio delay in microseconds
            player.setAudioDelay(delayState.value * 1000L)
        } catch (e: Exception) {
            false
        }
    }
}

private suspend fun applyVlcAudioDelay(
    mutex: Mutex,
    player: MediaPlayer,
    safeDelayMs: Int
): Boolean = mutex.withLock {
    try {
        // For example, 250 ms becomes 250000 µs; the Long operand keeps large values from
        // overflowing Int.
        player.setAudioDelay((safeDelayMs * 1000L))
    } catch (e: Exception) {
        false
    }
}
