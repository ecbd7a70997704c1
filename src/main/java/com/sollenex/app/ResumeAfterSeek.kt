package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.videolan.libvlc.MediaPlayer

/**
 * Resumes playback after a seek if the VLC player is not already playing, while holding the command mutex.
 */
internal suspend fun resumeAfterSeek(
    playerCommandMutex: Mutex,
    vlcPlayer: MediaPlayer
) {
    // The mutex keeps this from interleaving with other player commands; a playing player is left
    // alone and errors are dropped.
    playerCommandMutex.withLock {
        try {
            if (!vlcPlayer.isPlaying) {
                vlcPlayer.play()
            }
        } catch (e: Exception) {
        }
    }
}
