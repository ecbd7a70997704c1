/*
 * Holds the mutex while setting the subtitle track to -1, yielding the call's result or Unit on
 * exception.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun clearSubtitleTrackRetry(mutex: Mutex, player: MediaPlayer): Any {
    return mutex.withLock {
        try {
            player.setSpuTrack(-1)
        } catch (_: Exception) {
            Unit
        }
    }
}
