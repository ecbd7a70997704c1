/*
 * Applies a subtitle choice under the shared player command mutex. It returns the Boolean from the
 * player call, or false if that call throws.
 */
package com.sollenex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal class SubtitleChanged(
    private val playerCommandMutex: Mutex,
    private val choice: VlcSubtitleChoice?,
    private val vlcPlayer: MediaPlayer
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean = playerCommandMutex.withLock {
        try {
            // The branches are checked in order. A null choice turns subtitles off with track -1.
            // A non-blank external URL is added as a selected slave and the id is ignored. Only
            // when there is no URL is the choice's id selected.
            when {
                choice == null -> vlcPlayer.setSpuTrack(-1)
                // slave type 0 is a subtitle slave
                choice.externalUrl.isNotBlank() -> vlcPlayer.addSlave(
                    0,
                    choice.externalUrl,
                    true
                )

                else -> vlcPlayer.setSpuTrack(choice.id)
            }
        } catch (_: Exception) {
            false
        }
    }
}
