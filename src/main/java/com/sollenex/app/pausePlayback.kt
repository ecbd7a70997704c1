/*
 * Pauses the player under the shared command mutex and captures any exception in the returned
 * Result.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun pausePlayback(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer
): Result<Unit> = playerCommandMutex.withLock {
    runCatching {
        // A player that is not playing is left alone, and the call still succeeds.
        if (vlcPlayer.isPlaying) {
            vlcPlayer.pause()
        }
    }
}
