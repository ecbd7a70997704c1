package com.sollenex.app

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
 * One row of the subtitle list; p2 is the row index into items, so an index past its end throws
 * IndexOutOfBoundsException.
 */
class SubtitleChoiceItem(
    private val items: List<VlcSubtitleChoice>,
    private val subtitleChoiceMadeByUser: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val playerCommandMutex: Mutex,
    private val vlcPlayer: MediaPlayer,
    private val externalSubtitles: List<ExternalSubtitleChoice>,
    private val isSubtitleChanging: MutableState<Boolean>,
    private val isSeeking: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val showSubtitleMenu: MutableState<Boolean>,
    private val subtitleNotice: MutableState<String>,
    private val selectedSubtitleTrackId: MutableState<Int>,
    private val actualVlcSubtitleTrackId: MutableState<Int>,
    private val selectedSubtitleName: MutableState<String>,
    private val subtitleTracks: MutableState<List<VlcSubtitleChoice>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        val track: VlcSubtitleChoice = items[p2]
        // Must stay paired with endReplaceGroup below, or the composer's group stack is left
        // unbalanced.
        p3.startReplaceGroup(1517251617)
        // Choices are disabled while a subtitle change or a seek is still running, so a second
        // command cannot start on top of it.
        val enabled: Boolean = !isSubtitleChanging.value && !isSeeking.value
        // The click handler is rebuilt only when one of these keys changes; the other states go in
        // as holders rather than values.
        FocusOrangeButton(
            onClick = remember(
                subtitleChoiceMadeByUser,
                coroutineScope,
                playerCommandMutex,
                vlcPlayer,
                externalSubtitles,
                track
            ) {
                subtitleChoiceAction(
                    choice = track,
                    subtitleChoiceMadeByUser = subtitleChoiceMadeByUser,
                    coroutineScope = coroutineScope,
                    playerCommandMutex = playerCommandMutex,
                    vlcPlayer = vlcPlayer,
                    externalSubtitles = externalSubtitles,
                    isSubtitleChanging = isSubtitleChanging,
                    showControls = showControls,
                    showSubtitleMenu = showSubtitleMenu,
                    subtitleNotice = subtitleNotice,
                    selectedSubtitleTrackId = selectedSubtitleTrackId,
                    actualVlcSubtitleTrackId = actualVlcSubtitleTrackId,
                    selectedSubtitleName = selectedSubtitleName,
                    subtitleTracks = subtitleTracks
                )
            },
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp),
            content = rememberComposableLambda(
                -701265868,
                true,
                { _: RowScope, _: Composer, _: Int ->
                    SubtitleChoiceLabel(
                        track = track,
                        selectedSubtitleTrackId = selectedSubtitleTrackId,
                    )
                }
            )
        )
        // Closes the group opened with startReplaceGroup above.
        p3.endReplaceGroup()
    }
}
