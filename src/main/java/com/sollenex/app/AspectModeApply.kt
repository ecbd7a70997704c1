/*
 * Applies an aspect mode to the VLC player while holding the shared player command mutex, and
 * returns the Boolean from setVlcAspectModeNow.
 */
package com.sollenex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.videolan.libvlc.MediaPlayer

class AspectModeApply(
    private val playerCommandMutex: Mutex,
    private val mode: PlaybackAspectMode,
    private val vlcPlayer: MediaPlayer,
    private val displayAspectString: String
) : suspend (CoroutineScope) -> Boolean {
    /**
     * withLock suspends until the mutex is free and releases it even if the call throws.
     */
    override suspend operator fun invoke(scope: CoroutineScope): Boolean = playerCommandMutex.withLock {
        setVlcAspectModeNow(
            player = vlcPlayer,
            displayAspectString = displayAspectString,
            mode = mode
        )
    }
}
