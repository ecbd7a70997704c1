/*
 * Starts the player only if it is not already playing, holding the shared command mutex; any
 * exception from the player is swallowed.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex

import org.videolan.libvlc.MediaPlayer

internal suspend fun resumePlayback(
    playerCommandMutex: Mutex,
    player: MediaPlayer,
) {
    playerCommandMutex.lock()
    try {
        try {
            if (!player.isPlaying) player.play()
        } catch (ignored: Exception) {
        }
    } finally {
        playerCommandMutex.unlock()
    }
}
