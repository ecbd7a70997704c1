package com.sollenex.app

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
 * Draws one row of the subtitle menu: the choice at the given index as a button that runs a
 * SubtitleChoiceClick built for that choice.
 */
internal class SubtitleChoiceItem(
    private val subtitleChoices: List<VlcSubtitleChoice>,
    private val subtitleChoiceMadeByUserState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer?,
    private val externalSubtitles: List<VlcExternalSubtitle>,
    private val isSubtitleChangingState: MutableState<Boolean>,
    private val isSeekingState: MutableState<Boolean>,
    private val showControlsState: MutableState<Boolean>,
    private val showSubtitleMenuState: MutableState<Boolean>,
    private val subtitleNoticeState: MutableState<String>,
    private val selectedSubtitleTrackIdState: MutableState<Int>,
    private val actualVlcSubtitleTrackIdState: MutableState<Int>,
    private val selectedSubtitleNameState: MutableState<String>,
    private val subtitleTracksState: MutableState<List<VlcSubtitleChoice>>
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
        // skips; a changed itemScope (4 instead of 2) gives 144, so the row recomposes.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // index must be within subtitleChoices, so this list has to match the item count the
            // lazy list was given.
            val choice = subtitleChoices[index]
            composer.startReplaceGroup(1907056612)
            sourceInformation(
                composer,
                "CN(track)*59014@1998359L109,59023@1998868L659,59013@1998290L1237:MainActivity.kt#5ncnu6"
            )
            // Reading both states here recomposes the row when either flips, disabling every
            // choice while a subtitle change or a seek is under way.
            val enabled = !isSubtitleChangingState.value && !isSeekingState.value
            val modifier = Modifier.fillMaxWidth().height(34.dp)
            // Reuse the click handler until one of its inputs changes.
            sourceInformationMarkerStart(composer, -77028297, "CC(remember):MainActivity.kt#9igjgp")
            // Only these six inputs rebuild the handler; the other state holders are kept from the
            // build that made it and are not compared.
            val invalid = composer.changed(subtitleChoiceMadeByUserState) or
                composer.changedInstance(scope) or
                composer.changedInstance(playerCommandMutex) or
                composer.changedInstance(vlcPlayer) or
                composer.changedInstance(externalSubtitles) or
                composer.changed(choice)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = SubtitleChoiceClick(
                    choice = choice,
                    scope = scope,
                    subtitleChoiceMadeByUserState = subtitleChoiceMadeByUserState,
                    isSubtitleChangingState = isSubtitleChangingState,
                    showControlsState = showControlsState,
                    showSubtitleMenuState = showSubtitleMenuState,
                    subtitleNoticeState = subtitleNoticeState,
                    playerCommandMutex = playerCommandMutex,
                    vlcPlayer = vlcPlayer,
                    selectedSubtitleTrackIdState = selectedSubtitleTrackIdState,
                    actualVlcSubtitleTrackIdState = actualVlcSubtitleTrackIdState,
                    selectedSubtitleNameState = selectedSubtitleNameState,
                    externalSubtitles = externalSubtitles,
                    subtitleTracksState = subtitleTracksState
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
                null,
                null,
                false,
                false,
                null,
                null,
                null,
                null,
                rememberComposableLambda(
                    -1089414813,
                    true,
                    SubtitleChoiceLabel(
                        choice = choice,
                        selectedSubtitleTrackIdState = selectedSubtitleTrackIdState
                    ),
                    composer,
                    54
                ),
                composer,
                48,
                196608,
                32760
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
