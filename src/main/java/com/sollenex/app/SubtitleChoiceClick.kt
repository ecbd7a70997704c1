/*
 * Bundles one subtitle choice with the player and states it affects, so a menu entry can run
 * chooseSubtitle without building an inline lambda. invoke is not suspending and hands the
 * captured scope on to chooseSubtitle.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

/**
 * Implementing () -> Unit lets an instance be passed directly wherever a no-argument callback such
 * as onClick is expected.
 */
internal class SubtitleChoiceClick(
    private val track: VlcSubtitleChoice,
    private val scope: CoroutineScope,
    private val subtitleChoiceMadeByUser: MutableState<Boolean>,
    private val isSubtitleChanging: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val showSubtitleMenu: MutableState<Boolean>,
    private val subtitleNotice: MutableState<String>,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val selectedSubtitleTrackId: MutableState<Int>,
    private val actualVlcSubtitleTrackId: MutableState<Int>,
    private val selectedSubtitleName: MutableState<String>,
    private val externalSubtitles: List<MovieSubtitleSource>,
    private val subtitleTracks: MutableState<List<VlcSubtitleChoice>>,
) : () -> Unit {
    override fun invoke() {
        // The track goes last here although it is first in the constructor, so any change must
        // follow chooseSubtitle's parameter order, not the field order.
        chooseSubtitle(scope, subtitleChoiceMadeByUser, isSubtitleChanging, showControls, showSubtitleMenu, subtitleNotice, playerCommandMutex, vlcPlayer, selectedSubtitleTrackId, actualVlcSubtitleTrackId, selectedSubtitleName, externalSubtitles, subtitleTracks, track)
    }
}
