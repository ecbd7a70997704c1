/*
 * Reads the player's playback, timing, audio delay and video size in one locked pass and returns
 * them as a PlayerSnapshot.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

/**
 * Holding playerAccessMutex stops these reads from interleaving with other code that holds the
 * same lock.
 */
private suspend fun snapshotPlayer(
    playerAccessMutex: Mutex,
    player: MediaPlayer,
    audioDelayCompatMs: MutableState<Int>
): PlayerSnapshot = playerAccessMutex.withLock {
    val safeIsPlaying = player.isPlaying
    // These three reads have no try, so an exception here leaves this function. A negative time or
    // length is clamped, so -1 becomes 0.
    val safeTime = player.time.coerceAtLeast(0L)
    val safeLength = player.length.coerceAtLeast(0L)
    val safeIsSeekable = try { player.isSeekable } catch (_: Exception) { false }
    // Falls back to the last known delay (ms) converted to microseconds
    val safeAudioDelayUs = try { player.audioDelay } catch (_: Exception) { audioDelayCompatMs.value * 1000L }
    // With no current video track, or when the read throws, the width and height are reported as
    // 0.
    val safeVideoWidth = try { player.currentVideoTrack?.width ?: 0 } catch (_: Exception) { 0 }
    val safeVideoHeight = try { player.currentVideoTrack?.height ?: 0 } catch (_: Exception) { 0 }

    PlayerSnapshot(
        isPlaying = safeIsPlaying,
        time = safeTime,
        length = safeLength,
        isSeekable = safeIsSeekable,
        audioDelayMicroseconds = safeAudioDelayUs,
        videoWidth = safeVideoWidth,
        videoHeight = safeVideoHeight
    )
}
