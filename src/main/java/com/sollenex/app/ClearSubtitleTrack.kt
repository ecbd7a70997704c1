/*
 * Under the mutex, sets the subtitle track to -1 and returns the call's result, or Unit if it
 * throws.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun clearSubtitleTrack(mutex: Mutex, player: MediaPlayer): Any {
    return mutex.withLock {
        try {
            player.setSpuTrack(-1)
        } catch (_: Exception) {
            Unit
        }
    }
}
