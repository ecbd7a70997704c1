package com.sollenex.app

import androidx.compose.foundation.layout.PaddingValues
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
 * Draws one row of the audio track menu: the choice at the given index as a button that runs a
 * VlcAudioTrackChoiceAction built for that choice. An index past the end of audioChoices throws
 * IndexOutOfBoundsException, so the list has to match the item count the lazy list was given.
 */
internal class AudioChoiceItem(
    private val audioChoices: List<VlcAudioChoice>,
    private val scope: CoroutineScope,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val detectedAudioInfoState: MutableState<String>,
    private val isSeekingState: MutableState<Boolean>,
    private val isSubtitleChangingState: MutableState<Boolean>,
    private val isAudioTrackChangingState: MutableState<Boolean>,
    private val showControlsState: MutableState<Boolean>,
    private val showAudioTrackMenuState: MutableState<Boolean>,
    private val audioTrackNoticeState: MutableState<String>,
    private val selectedAudioTrackIdState: MutableState<Int>,
    private val selectedAudioTrackNameState: MutableState<String>,
    private val audioTracksState: MutableState<List<VlcAudioChoice>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val choice = audioChoices[index]
        // Any seek, subtitle change or audio track change in progress disables every audio
        // choice, so two commands cannot overlap. Reading the states here recomposes the row when they flip.
        val enabled = !isSeekingState.value && !isSubtitleChangingState.value && !isAudioTrackChangingState.value
        // Only these five inputs rebuild the handler; the other state holders are kept from
        // the build that made it and are not compared.
        val onClick = remember(scope, playerCommandMutex, vlcPlayer, detectedAudioInfoState, choice) {
            VlcAudioTrackChoiceAction(
                track = choice,
                scope = scope,
                isAudioTrackChanging = isAudioTrackChangingState,
                showControls = showControlsState,
                showAudioTrackMenu = showAudioTrackMenuState,
                audioTrackNotice = audioTrackNoticeState,
                playerCommandMutex = playerCommandMutex,
                vlcPlayer = vlcPlayer,
                selectedAudioTrackId = selectedAudioTrackIdState,
                selectedAudioTrackName = selectedAudioTrackNameState,
                detectedAudioInfo = detectedAudioInfoState,
                audioTracks = audioTracksState
            )
        }
        // Horizontal padding only, so the label keeps the full 34 dp height.
        FocusOrangeButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().height(34.dp),
            enabled = enabled,
            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
        ) {
            AudioTrackChoiceLabel(track = choice, selectedAudioTrackId = selectedAudioTrackIdState)(this)
        }
    }
}
