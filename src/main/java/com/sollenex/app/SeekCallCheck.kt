package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun seekCallSucceeded(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    targetPosition: Float
): Boolean = playerCommandMutex.withLock {
    try {
        // Non-seekable media fails without a seek; true only means the position setter returned.
        if (!vlcPlayer.isSeekable) return@withLock false
        vlcPlayer.position = targetPosition
        true
    } catch (_: Exception) {
        false
    }
}
