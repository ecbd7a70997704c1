/*
 * Checks, while holding the player command mutex, whether the VLC player is playing or the user
 * has paused it.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun isPlaybackRecovered(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    isUserPaused: MutableState<Boolean>
): Boolean = playerCommandMutex.withLock {
    try {
        vlcPlayer.isPlaying || isUserPaused.value
    } catch (_: Exception) {
        // Any exception from the player yields false.
        false
    }
}
