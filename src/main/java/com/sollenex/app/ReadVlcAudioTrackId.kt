/*
 * Reads the current VLC audio track id while holding the mutex, and falls back to -1 if the read
 * throws.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun readVlcAudioTrackId(
    mutex: Mutex,
    player: MediaPlayer
): Int = mutex.withLock {
    try {
        player.audioTrack
    } catch (e: Exception) {
        -1
    }
}
