/*
 * Reads the current subtitle track id under the mutex, giving -1 if the player throws.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun readSubtitleTrackCommand(
    mutex: Mutex,
    player: MediaPlayer,
): Int {
    return mutex.withLock {
        try {
            player.spuTrack
        } catch (_: Exception) {
            -1
        }
    }
}
