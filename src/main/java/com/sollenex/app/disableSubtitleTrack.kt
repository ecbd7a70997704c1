/*
 * Under the shared player-command mutex, turns subtitles off by selecting track -1, yielding Unit
 * if the call throws.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun disableSubtitleTrack(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer
): Any = playerCommandMutex.withLock {
    try {
        vlcPlayer.setSpuTrack(-1)
    } catch (e: Exception) {
        Unit
    }
}
