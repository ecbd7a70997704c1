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
        // Reads the mode inside the lock, so the latest value is applied.
        setVlcAspectModeNow(player, displayAspectString, aspectModeState.value)
    }
}
