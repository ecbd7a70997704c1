/*
 * Reports, while holding playerCommandMutex, whether the VLC player is playing or
 * embeddedVlcPlayerIsUserPaused says the user paused it. If either check throws, the result is
 * false.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun playbackRecovered(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer,
    isUserPaused: MutableState<Boolean>
): Boolean = playerCommandMutex.withLock {
    try {
        vlcPlayer.isPlaying || embeddedVlcPlayerIsUserPaused(isUserPaused)
    } catch (_: Exception) {
        false
    }
}
