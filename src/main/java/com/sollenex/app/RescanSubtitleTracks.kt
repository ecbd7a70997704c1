/*
 * Posts a progress notice and then hands the whole scan to scanSubtitleTracks, passing the same
 * player, mutex and shared state through.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

private suspend fun rescanSubtitleTracks(
    subtitleNotice: MutableState<String>,
    externalSubtitles: List<MovieSubtitleSource>,
    playerAccessMutex: Mutex,
    player: MediaPlayer,
    subtitleTracks: MutableState<List<VlcSubtitleChoice>>
) {
    // The notice is set before the scan suspends, so it shows while the scan runs.
    // scanSubtitleTracks also gets subtitleNotice, so it can replace this text.
    subtitleNotice.value = "Rescanning subtitle tracks…"
    scanSubtitleTracks(
        externalSubtitles,
        playerAccessMutex,
        player,
        subtitleTracks,
        subtitleNotice
    )
}
