package com.sollenex.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

import org.videolan.libvlc.MediaPlayer

/**
 * Draws one row of the audio track menu: the choice at the given index as a button that runs an
 * AudioTrackClick built for that choice.
 */
internal class AudioChoiceItem(
    private val audioChoices: List<VlcAudioChoice>,
    private val scope: CoroutineScope,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer?,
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
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 1–2 describe itemScope. If the caller left them 0, the composer is asked and sets 4
        // (changed) or 2 (same).
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(itemScope)) 4 else 2)
        }
        // Bits 4–5 do the same for index: 32 if changed, 16 if same.
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when itemScope and index both read as same and bit 0 is clear. A masked 146
        // skips; a changed index (32 instead of 16) gives 162, so the row recomposes.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // index must be within audioChoices, so this list has to match the item count the lazy
            // list was given.
            val choice = audioChoices[index]
            composer.startReplaceGroup(-842580405)
            sourceInformation(
                composer,
                "CN(track)*59116@2003162L205,59133@2004138L1030,59115@2003093L2075:MainActivity.kt#5ncnu6"
            )
            // Any seek, subtitle change or audio track change in progress disables every audio
            // choice. Reading the states here recomposes the row when they flip.
            val enabled = !isSeekingState.value && !isSubtitleChangingState.value && !isAudioTrackChangingState.value
            val modifier = Modifier.fillMaxWidth().height(34.dp)
            // Horizontal padding only, so the label keeps the full 34 dp height.
            val contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
            // Reuse the click handler until one of its inputs changes.
            sourceInformationMarkerStart(composer, 1219746314, "CC(remember):MainActivity.kt#9igjgp")
            // Only these five inputs rebuild the handler; the other state holders are kept from
            // the build that made it and are not compared.
            val invalid = composer.changedInstance(scope) or
                composer.changedInstance(playerCommandMutex) or
                composer.changedInstance(vlcPlayer) or
                composer.changed(detectedAudioInfoState) or
                composer.changed(choice)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = AudioTrackClick(
                    choice = choice,
                    scope = scope,
                    isAudioTrackChangingState = isAudioTrackChangingState,
                    showControlsState = showControlsState,
                    showAudioTrackMenuState = showAudioTrackMenuState,
                    audioTrackNoticeState = audioTrackNoticeState,
                    playerCommandMutex = playerCommandMutex,
                    vlcPlayer = vlcPlayer,
                    selectedAudioTrackIdState = selectedAudioTrackIdState,
                    selectedAudioTrackNameState = selectedAudioTrackNameState,
                    detectedAudioInfoState = detectedAudioInfoState,
                    audioTracksState = audioTracksState
                )
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            FocusOrangeButton(
                onClick as () -> Unit,
                modifier,
                enabled,
                null,
                null,
                null,
                null,
                contentPadding,
                null,
                false,
                false,
                null,
                null,
                null,
                null,
                rememberComposableLambda(
                    380618052,
                    true,
                    AudioTrackLabel(
                        choice = choice,
                        selectedAudioTrackIdState = selectedAudioTrackIdState
                    ),
                    composer,
                    54
                ),
                composer,
                12582960,
                196608,
                32632
            )
            // Closes the group opened above; the return leaves skipToGroupEnd to the skipped path
            // only.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
