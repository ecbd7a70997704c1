/*
 * Switches the player to the audio track whose id is held by the given choice, under the shared
 * player command mutex. It returns the player call's Boolean, or false if the call throws.
 */
package com.sollenex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal class AudioTrackChanged(
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val choice: VlcAudioChoice
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean = playerCommandMutex.withLock {
        try {
            vlcPlayer.setAudioTrack(choice.id)
        } catch (_: Exception) {
            false
        }
    }
}
