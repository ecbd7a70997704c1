package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.videolan.libvlc.MediaPlayer

/**
 * Runs a "play", "pause" or toggle command on the VLC player while holding the command mutex.
 * Returns whether the player is playing afterwards, or null if the command failed.
 */
internal suspend fun nowPlayingCommand(
    playerCommandMutex: Mutex,
    command: String,
    vlcPlayer: MediaPlayer
): Boolean? {
    // Stays null when the player throws, so callers can tell a failed command from a paused
    // result.
    var shouldBePlaying: Boolean? = null
    playerCommandMutex.withLock {
        try {
            if (command == "play") {
                if (!vlcPlayer.isPlaying) {
                    vlcPlayer.play()
                }
            } else if (command == "pause") {
                if (vlcPlayer.isPlaying) {
                    vlcPlayer.pause()
                }
            }
            else if (vlcPlayer.isPlaying) {
                vlcPlayer.pause()
                                } else {
                                    vlcPlayer.play()
                                }
            // Read back from the player after the call rather than assumed from the command.
            shouldBePlaying = vlcPlayer.isPlaying
        } catch (e: Exception) {
        }
    }
    return shouldBePlaying
}
