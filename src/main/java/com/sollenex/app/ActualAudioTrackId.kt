/*
 * Reads the player's current audio track id while holding the shared player command mutex. If the
 * player throws, the caller gets -1 instead of an exception.
 */
package com.sollenex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal class ActualAudioTrackId(
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer
) : suspend (CoroutineScope) -> Int {
    override suspend operator fun invoke(scope: CoroutineScope): Int = playerCommandMutex.withLock {
        try {
            vlcPlayer.getAudioTrack()
        } catch (_: Exception) {
            -1
        }
    }
}
