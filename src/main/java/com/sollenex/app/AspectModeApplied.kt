/*
 * Applies a chosen aspect mode to the VLC player under the shared player command mutex by calling
 * setVlcAspectModeNow with the display aspect string passed in at construction.
 */
package com.sollenex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

internal class AspectModeApplied(
    private val playerCommandMutex: Mutex,
    private val mode: PlaybackAspectMode,
    private val vlcPlayer: MediaPlayer,
    private val displayAspectString: String
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean = playerCommandMutex.withLock {
        // The Boolean comes straight from this call; nothing here catches exceptions, so any error
        // it throws reaches the caller.
        setVlcAspectModeNow(
            player = vlcPlayer,
            displayAspectString = displayAspectString,
            mode = mode
        )
    }
}
