/*
 * Reads the selected subtitle track id under the shared command mutex and returns -1 if the read
 * throws.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun readSubtitleTrack(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer
): Int = playerCommandMutex.withLock {
    try {
        vlcPlayer.spuTrack
    } catch (e: Exception) {
        -1
    }
}
