/*
 * Turns VLC subtitles off while holding the player command mutex by selecting SPU track -1,
 * ignoring any exception the player throws.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun disableVlcSubtitles(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer
) {
    playerCommandMutex.withLock {
        try {
            vlcPlayer.setSpuTrack(-1)
        } catch (_: Exception) {
        }
    }
}
