/*
 * Renders one row of the subtitle menu for a lazy list. Each call looks up a subtitle choice by
 * index and shows it as a full-width button. The button's click handler carries the shared player
 * mutex, the VLC player, the external subtitle sources and the menu's state holders. The row is
 * disabled while a seek or a subtitle change is running.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.videolan.libvlc.MediaPlayer

/**
 * Draws one row of the subtitle menu: the choice at the given index as a button that runs a
 * SubtitleChoiceClick built for that choice, labelled by SubtitleChoiceLabel. An index past the
 * end of subtitleChoices throws IndexOutOfBoundsException.
 */
internal class SubtitleChoiceItem(
    private val subtitleChoices: List<VlcSubtitleChoice>,
    private val subtitleChoiceMadeByUserState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val externalSubtitles: List<MovieSubtitleSource>,
    private val isSubtitleChangingState: MutableState<Boolean>,
    private val isSeekingState: MutableState<Boolean>,
    private val showControlsState: MutableState<Boolean>,
    private val showSubtitleMenuState: MutableState<Boolean>,
    private val subtitleNoticeState: MutableState<String>,
    private val selectedSubtitleTrackIdState: MutableState<Int>,
    private val actualVlcSubtitleTrackIdState: MutableState<Int>,
    private val selectedSubtitleNameState: MutableState<String>,
    private val subtitleTracksState: MutableState<List<VlcSubtitleChoice>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val choice = subtitleChoices[index]
        // Only subtitle changes and seeks disable this row, and reading both states here makes the
        // row recompose when either one flips.
        val enabled = !isSubtitleChangingState.value && !isSeekingState.value
        // The click handler is cached across recompositions and rebuilt only when one of these
        // keys changes, such as a different choice at this index; the other state holders it holds
        // are the ones passed in when it was built.
        val onClick = remember(subtitleChoiceMadeByUserState, scope, playerCommandMutex, vlcPlayer, externalSubtitles, choice) {
            // Arguments are positional, so their order must match the SubtitleChoiceClick
            // parameter list; swapping two MutableState values of the same type would still
            // compile and wire up the wrong state.
            SubtitleChoiceClick(
                choice, scope, subtitleChoiceMadeByUserState, isSubtitleChangingState, showControlsState,
                showSubtitleMenuState, subtitleNoticeState, playerCommandMutex, vlcPlayer, selectedSubtitleTrackIdState,
                actualVlcSubtitleTrackIdState, selectedSubtitleNameState, externalSubtitles, subtitleTracksState
            )
        }
        // Each row is full width at a fixed 34 dp height and keeps the button's default content
        // padding.
        FocusOrangeButton(onClick = onClick, modifier = Modifier.fillMaxWidth().height(34.dp), enabled = enabled) {
            // Builds the label for this choice and invokes it at once inside the button content.
            with(SubtitleChoiceLabel(track = choice, selectedSubtitleTrackId = selectedSubtitleTrackIdState)) { invoke() }
        }
    }
}
