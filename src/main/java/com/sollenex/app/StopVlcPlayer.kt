/*
 * Stops a VLC player and detaches its views under the mutex, catching each step's exceptions
 * separately so the detach still runs if stop fails.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun stopVlcPlayer(mutex: Mutex, player: MediaPlayer) {
    mutex.withLock {
        try {
            player.stop()
        } catch (e: Exception) {
        }
        try {
            player.detachViews()
        } catch (e: Exception) {
        }
    }
}
