package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun stopVlcPlayer(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer
) {
    playerCommandMutex.withLock {
        try {
            vlcPlayer.stop()
        } catch (_: Exception) {
        }
        // Own try block, so views are still detached even when stop() throws.
        try {
            vlcPlayer.detachViews()
        } catch (_: Exception) {
        }
    }
}
