/*
 * Serializes aspect-mode changes on a VLC player behind a coroutine mutex, then passes the chosen
 * mode and the display aspect string to setVlcAspectModeNow. One overload uses the stored mode as
 * is; the other forces FitScreen for a mobile portrait player.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun applyVlcAspectMode(
    mutex: Mutex,
    aspectModeState: MutableState<PlaybackAspectMode>,
    player: MediaPlayer,
    displayAspectString: String
) {
    mutex.withLock {
        setVlcAspectModeNow(player, displayAspectString, aspectModeState.value)
    }
}

internal suspend fun applyVlcAspectMode(
    playerCommandMutex: Mutex,
    mobilePortraitPlayer: Boolean,
    aspectMode: MutableState<PlaybackAspectMode>,
    vlcPlayer: MediaPlayer,
    displayAspectString: String
) {
    playerCommandMutex.withLock {
        // A portrait player overrides the stored mode without changing the state itself.
        val effectiveAspectMode =
            if (mobilePortraitPlayer) PlaybackAspectMode.FitScreen else aspectMode.value
        setVlcAspectModeNow(vlcPlayer, displayAspectString, effectiveAspectMode)
    }
}
