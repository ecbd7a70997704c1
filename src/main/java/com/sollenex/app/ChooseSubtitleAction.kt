/*
 * Packs one subtitle choice, together with the shared player and UI state, into a callable that
 * takes no arguments and can be used as a click handler. Invoking it passes every captured value
 * to chooseSubtitle.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

/**
 * The MutableState fields hold the shared state holders themselves, not snapshots of their values,
 * so anything chooseSubtitle writes through them is seen by every other reader.
 */
private class ChooseSubtitleAction(
    private val track: VlcSubtitleChoice,
    private val scope: CoroutineScope,
    private val subtitleChoiceMadeByUser: MutableState<Boolean>,
    private val isSubtitleChanging: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val showSubtitleMenu: MutableState<Boolean>,
    private val subtitleNotice: MutableState<String>,
    private val playerAccessMutex: Mutex,
    private val player: MediaPlayer,
    private val selectedSubtitleTrackId: MutableState<Int>,
    private val actualVlcSubtitleTrackId: MutableState<Int>,
    private val selectedSubtitleName: MutableState<String>,
    private val externalSubtitles: List<MovieSubtitleSource>,
    private val subtitleTracks: MutableState<List<VlcSubtitleChoice>>
) : () -> Unit {
    override fun invoke() {
        // The arguments go in a different order from the constructor: track comes first there but
        // last here.
        chooseSubtitle(
            scope,
            subtitleChoiceMadeByUser,
            isSubtitleChanging,
            showControls,
            showSubtitleMenu,
            subtitleNotice,
            playerAccessMutex,
            player,
            selectedSubtitleTrackId,
            actualVlcSubtitleTrackId,
            selectedSubtitleName,
            externalSubtitles,
            subtitleTracks,
            track
        )
    }
}
