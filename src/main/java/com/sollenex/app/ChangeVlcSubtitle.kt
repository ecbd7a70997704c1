/*
 * Selects, loads or turns off subtitles on the VLC player while holding the given mutex, and turns
 * any exception into false.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun changeVlcSubtitle(
    mutex: Mutex,
    choice: VlcSubtitleChoice?,
    player: MediaPlayer
) = mutex.withLock {
    try {
        when {
            // A null choice turns subtitles off by selecting track id -1.
            choice == null -> player.setSpuTrack(-1)
            choice.externalUrl.isNotBlank() -> {
                // For VLC external subtitles, add them as slave (type 0 is subtitle).
                player.addSlave(0, choice.externalUrl, true)
            }
            else -> player.setSpuTrack(choice.id)
        }
    } catch (e: Exception) {
        // Failures yield false.
        false
    }
}
