package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

/**
 * A portrait mobile player always uses FitScreen, ignoring the chosen mode; player commands are
 * serialized through playerCommandMutex.
 */
private suspend fun applyVlcAspectMode(
    playerCommandMutex: Mutex,
    mobilePortraitPlayer: Boolean,
    aspectMode: MutableState<PlaybackAspectMode>,
    vlcPlayer: MediaPlayer,
    displayAspectString: String
) {
    playerCommandMutex.withLock {
        val effectiveAspectMode =
            if (mobilePortraitPlayer) PlaybackAspectMode.FitScreen else aspectMode.value
        setVlcAspectModeNow(vlcPlayer, displayAspectString, effectiveAspectMode)
    }
}
