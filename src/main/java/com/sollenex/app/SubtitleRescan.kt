/*
 * Posts a rescanning notice, then runs the subtitle track scan again with the captured external
 * subtitles, player, mutex and states.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

internal class SubtitleRescan(
    private val subtitleNotice: MutableState<String>,
    private val externalSubtitles: List<MovieSubtitleSource>,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val subtitleTracks: MutableState<List<VlcSubtitleChoice>>,
) {
    suspend operator fun invoke() {
        // Set before the suspending scan starts, so the notice state holds this text while the
        // scan runs.
        setSubtitleNotice(subtitleNotice, "Rescanning subtitle tracks…")
        // Unlike SubtitleTracksScan, this leaves out the trailing false argument, so the
        // parameter's default applies.
        scanSubtitleTracks(externalSubtitles, playerCommandMutex, vlcPlayer, subtitleTracks, subtitleNotice)
    }
}
