package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun applyVlcAudioDelay(
    mutex: Mutex,
    player: MediaPlayer,
    safeDelayMs: Int
): Boolean = mutex.withLock {
    try {
        // Converts milliseconds to microseconds as a Long, so large delays cannot overflow Int;
        // 250 ms becomes 250000.
        player.setAudioDelay((safeDelayMs * 1000L))
    } catch (e: Exception) {
        false
    }
}
