/*
 * Sets the subtitle track to -1 while holding the mutex, swallowing any exception and returning
 * nothing.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun disableSubtitlesCommand(
    mutex: Mutex,
    player: MediaPlayer,
) {
    mutex.withLock {
        try {
            player.setSpuTrack(-1)
        } catch (_: Exception) {
            // noop
        }
    }
}
