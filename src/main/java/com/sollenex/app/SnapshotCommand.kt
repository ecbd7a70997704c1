/*
 * Builds a PlayerSnapshot while holding the mutex, so other commands locking the same mutex cannot
 * run between its reads of the player.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun snapshotCommand(
    mutex: Mutex,
    player: MediaPlayer,
    audioDelayMs: MutableState<Int>,
): PlayerSnapshot {
    return mutex.withLock {
        // These first three reads have no try block, so their exceptions reach the caller, and
        // time and length are floored at 0.
        val isPlaying = player.isPlaying
        val time = player.time.coerceAtLeast(0L)
        val length = player.length.coerceAtLeast(0L)
        val seekable = try {
            player.isSeekable
        } catch (_: Exception) {
            false
        }
        // Falls back to the stored delay (ms) converted to microseconds
        val audioDelay = try {
            player.audioDelay
        } catch (_: Exception) {
            // For example, a stored 150 ms becomes 150000 microseconds.
            audioDelayMs.value.toLong() * 1000L
        }
        val videoWidth = try {
            // A missing current video track gives 0, and so does an exception.
            player.currentVideoTrack?.width ?: 0
        } catch (_: Exception) {
            0
        }
        val videoHeight = try {
            player.currentVideoTrack?.height ?: 0
        } catch (_: Exception) {
            0
        }
        PlayerSnapshot(
            isPlaying = isPlaying,
            time = time,
            length = length,
            isSeekable = seekable,
            audioDelayMicroseconds = audioDelay,
            videoWidth = videoWidth,
            videoHeight = videoHeight,
        )
    }
}
