/*
 * Under the shared command mutex, seeks to the pending start position as a fraction of a duration
 * taken from the player or else the rotation handoff.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun seekToPendingPosition(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    rotationHandoff: VlcRotationHandoffState?,
    pendingInitialPositionMs: MutableState<Long>
): Boolean = playerCommandMutex.withLock {
    try {
        // Fall back to the handed-off duration while the player does not report one yet
        val durationMs = vlcPlayer.length.coerceAtLeast(0L).takeIf { it > 0L }
            ?: rotationHandoff?.durationMs?.coerceAtLeast(0L)
            ?: 0L
        // With no known duration or unseekable media, nothing is set and false is returned.
        if (durationMs <= 0L || !vlcPlayer.isSeekable) {
            false
        } else {
            // For example, 30000 of 120000 ms gives 0.25, and positions at or past the end are
            // capped at 0.995.
            vlcPlayer.position = (pendingInitialPositionMs.value.toFloat() / durationMs.toFloat())
                .coerceIn(0f, 0.995f)
            true
        }
    } catch (e: Exception) {
        false
    }
}
