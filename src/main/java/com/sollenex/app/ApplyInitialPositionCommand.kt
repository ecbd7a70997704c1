/*
 * Under the mutex, converts a pending start time in milliseconds into a fractional position and
 * seeks the player, returning whether that seek was made.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun applyInitialPositionCommand(
    mutex: Mutex,
    player: MediaPlayer,
    pendingInitialPositionMs: MutableState<Long>,
): Boolean {
    return mutex.withLock {
        try {
            val length = player.length.coerceAtLeast(0L)
            if (length > 0L && player.isSeekable) {
                // For example, 30000 ms of a 120000 ms length gives 0.25, and every result is
                // clamped to 0..0.995.
                val position = (pendingInitialPositionMs.value.toFloat() / length.toFloat()).coerceIn(0f, 0.995f)
                player.position = position
                true
            } else {
                false
            }
        } catch (_: Exception) {
            false
        }
    }
}
