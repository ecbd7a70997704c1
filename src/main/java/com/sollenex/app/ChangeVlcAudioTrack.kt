/*
 * Switches the VLC player's audio track while holding the given mutex, and returns false instead
 * of throwing.
 */
package com.sollenex.app

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

private suspend fun changeVlcAudioTrack(
    mutex: Mutex,
    player: MediaPlayer,
    choice: VlcAudioChoice
) = mutex.withLock {
    try {
        player.setAudioTrack(choice.id)
    } catch (e: Exception) {
        false
    }
}
