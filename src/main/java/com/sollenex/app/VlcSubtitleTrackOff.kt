package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

// Returns the result of setSpuTrack, or Unit when the call throws.
private suspend fun setVlcSubtitleTrackOff(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer
): Any = playerCommandMutex.withLock {
    try {
        vlcPlayer.setSpuTrack(-1)
    } catch (_: Exception) {
        // Unit marks the failure, distinct from a Boolean false from the call.
        Unit
    }
}
