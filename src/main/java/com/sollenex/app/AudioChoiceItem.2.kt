package com.sollenex.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.jvm.functions.Function4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

import org.videolan.libvlc.MediaPlayer

/**
 * One row of the audio track list; p2 indexes items, and an index past its end throws
 * IndexOutOfBoundsException.
 */
class AudioChoiceItem(
    private val items: List<VlcAudioChoice>,
    private val coroutineScope: CoroutineScope,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val detectedAudioInfo: MutableState<String>,
    private val isAudioTrackChanging: MutableState<Boolean>,
    private val isSeeking: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val audioTrackNotice: MutableState<String>,
    private val selectedAudioTrackId: MutableState<Int>,
    private val selectedAudioTrackName: MutableState<String>,
    private val audioTracks: MutableState<List<VlcAudioChoice>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        val track: VlcAudioChoice = items[p2]
        // Must stay paired with endReplaceGroup below, or the composer's group stack is left
        // unbalanced.
        p3.startReplaceGroup(772915799)
        // Disabled while an audio track change or a seek is still running, so two commands cannot
        // overlap.
        val enabled: Boolean = !isAudioTrackChanging.value && !isSeeking.value
        // The handler is rebuilt only when one of these keys changes; the other states go in as
        // holders rather than values.
        FocusOrangeButton(
            onClick = remember(
                coroutineScope,
                playerCommandMutex,
                vlcPlayer,
                detectedAudioInfo,
                track
            ) {
                audioChoiceAction(
                    choice = track,
                    coroutineScope = coroutineScope,
                    playerCommandMutex = playerCommandMutex,
                    vlcPlayer = vlcPlayer,
                    detectedAudioInfo = detectedAudioInfo,
                    isAudioTrackChanging = isAudioTrackChanging,
                    showControls = showControls,
                    audioTrackNotice = audioTrackNotice,
                    selectedAudioTrackId = selectedAudioTrackId,
                    selectedAudioTrackName = selectedAudioTrackName,
                    audioTracks = audioTracks
                )
            },
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp),
            contentPadding = PaddingValues(5.dp, 0.dp),
            content = rememberComposableLambda(
                -758797015,
                true,
                { _: RowScope, _: Composer, _: Int ->
                    AudioChoiceLabel(
                        track = track,
                        selectedAudioTrackId = selectedAudioTrackId
                    )
                }
            )
        )
        // Closes the group opened with startReplaceGroup above.
        p3.endReplaceGroup()
    }
}
