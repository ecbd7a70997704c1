package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

// The known duration; an unknown (zero) one fails the seek instead of pinning it to the end.
private fun embeddedPlayerDuration(duration: MutableState<Long>): Float =
    duration.value.takeIf { it > 0L }?.toFloat() ?: error("duration unknown")

internal class EmbeddedSeekJob(
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val target: Long,
    private val duration: MutableState<Long>,
) {
    suspend operator fun invoke(scope: CoroutineScope) = playerCommandMutex.withLock {
        // Failures from the player are caught here and returned as a Result, so they never escape
        // into the caller's scope.
        runCatching {
            // Position is a 0–1 fraction: target 30000 of duration 120000 gives 0.25, and clamping
            // pins targets past either end.
            vlcPlayer.position = (target.toFloat() / embeddedPlayerDuration(duration)).coerceIn(0f, 1f)
        }
    }
}
