package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal suspend fun seekPlayer(
    playerAccessMutex: Mutex,
    player: MediaPlayer,
    targetMs: Long,
    duration: MutableState<Long>
): Result<Unit> = playerAccessMutex.withLock {
    // An exception from setPosition, or a length not known yet, comes back as a failed Result
    // instead of being thrown.
    runCatching {
        // For example, 30000 ms into a 120000 ms duration gives position 0.25.
        val safeDuration = duration.value.takeIf { it > 0L } ?: error("The media length is not known yet.")
        // VLC expects a fractional position in 0..1
        val position = (targetMs.toFloat() / safeDuration).coerceIn(0f, 1f)
        player.setPosition(position)
    }
}
