/*
 * Seeks the VLC player while holding playerCommandMutex. It returns true once the position is set,
 * and false if the media is not seekable or a call throws.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun seekCallSucceeded(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    targetPosition: Float
): Boolean = playerCommandMutex.withLock {
    try {
        if (!vlcPlayer.isSeekable) return@withLock false
        // A libvlc position is a fraction of the media length, from 0.0 to 1.0.
        vlcPlayer.position = targetPosition
        true
    } catch (_: Exception) {
        false
    }
}
