/*
 * Wraps a subtitle track scan in a suspending callable that captures the external subtitle list,
 * the player, its mutex and the track and notice states.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

internal class SubtitleTracksScan(
    private val externalSubtitles: List<MovieSubtitleSource>,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val subtitleTracks: MutableState<List<VlcSubtitleChoice>>,
    private val subtitleNotice: MutableState<String>,
) {
    suspend operator fun invoke() {
        // Passes a fixed false as the last argument, whereas SubtitleRescan leaves it to the
        // default and sets a notice first.
        scanSubtitleTracks(externalSubtitles, playerCommandMutex, vlcPlayer, subtitleTracks, subtitleNotice, false)
    }
}
