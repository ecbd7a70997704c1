package com.sollenex.app

import kotlinx.coroutines.sync.Mutex

import org.videolan.libvlc.MediaPlayer

// Returns whether the player is playing after the command, or null if the player threw.
internal suspend fun nowPlaying(
    playerCommandMutex: Mutex,
    command: String,
    player: MediaPlayer,
): Boolean? {
    // Locked before try, so unlock runs only after the lock is held.
    playerCommandMutex.lock()
    return try {
        // "play" and "pause" do nothing if the player is already in that state.
        if (command == "play") {
            if (!player.isPlaying) player.play()
        } else if (command == "pause") {
            if (player.isPlaying) player.pause()
        } else if (player.isPlaying) {
            // Any other command toggles playback.
            player.pause()
        } else {
            player.play()
        }
        player.isPlaying
    } catch (ignored: Exception) {
        null
    } finally {
        playerCommandMutex.unlock()
    }
}
