/*
 * Handles key presses for a programme guide as one function that Compose can call with each key
 * event, returning true when the key is consumed. Back moves focus to the full-screen play
 * control. Left and right launch horizontal scrolls. Up and down move a focused row index through
 * the filtered channel list and start a vertical scroll. Center or enter plays the active channel
 * or switches to the selected one and then loads its guide data. Navigation state lives in Compose
 * state holders shared with the caller, and most cache, network and disk parameters are held only
 * to be passed on to loadPreviewEpg.
 */
package com.sollenex.app

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The channel list reference and activeChannel are fixed when the instance is built, so decisions
 * such as "is this the active channel" use those values until a new handler is created.
 */
internal class GuideKeyHandler(
    private val filteredGuideChannels: List<IptvChannel>,
    private val scope: CoroutineScope,
    private val columnScope: ColumnScope,
    private val focusedGuideRowIndex: MutableState<Int>,
    private val selectedGuideIndex: MutableState<Int>,
    private val guideVerticalNavigationDirection: MutableState<Int>,
    private val cursorGuideProgrammeKey: MutableState<String>,
    private val guideVerticalScrollJob: MutableState<Job?>,
    private val guideListState: LazyListState,
    private val guideHorizontalScroll: ScrollState,
    private val playFullScreenFocusRequester: FocusRequester,
    private val activeChannel: IptvChannel?,
    private val onPlayChannelClicked: (IptvChannel) -> Unit,
    private val onChannelClicked: (IptvChannel) -> Unit,
    private val guideSearch: MutableState<String>,
    private val guideEpgCache: SnapshotStateMap<String, List<EpgProgram>>,
    private val m3uXmlTvFallbackEpg: Map<String, List<EpgProgram>>,
    private val m3uShortEpgUnavailableAt: MutableMap<String, Long>,
    private val m3uShortEpgRetryMillis: Long,
    private val portalUrl: String,
    private val username: String,
    private val password: String,
    private val m3uGuideEpgMutex: Mutex,
    private val pendingGuideEpgResults: MutableMap<String, List<EpgProgram>>,
    private val loadingEpgIds: MutableState<Set<String>>,
    private val dailyGuideLoadedCount: MutableState<Int>,
    private val smartGuidePriorityKeys: List<String>,
    private val dailyGuideStatus: MutableState<String>,
    private val smartGuideSaveJobHolder: Array<Job?>,
    private val maxSmartGuideDiskChannels: Int,
    private val maxSmartGuideDiskProgrammesPerChannel: Int,
    private val smartGuideFile: File,
    private val maxXmlTvDiskChannels: Int,
    private val maxXmlTvDiskProgrammesPerChannel: Int,
    private val todaySmartGuideKey: String
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent
        // Key-up and other event types return false so they pass on unconsumed, and each physical
        // press acts once instead of on both down and up.
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key.nativeKeyCode) {
            NativeKeyEvent.KEYCODE_BACK -> {
                // Any exception from requestFocus, for example when the requester is not attached
                // to a node, is swallowed, and Back is consumed either way.
                runCatching { playFullScreenFocusRequester.requestFocus() }
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                val direction = -1
                // The scroll runs in its own coroutine so the handler returns at once; unlike
                // vertical moves, earlier horizontal scrolls are not cancelled by later presses.
                scope.launch {
                    scrollGuideHorizontally(
                        guideHorizontalScroll,
                        direction
                    )
                }
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                val direction = 1
                scope.launch {
                    scrollGuideHorizontally(
                        guideHorizontalScroll,
                        direction
                    )
                }
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER -> {
                // getOrNull yields null when the selected index is outside the filtered list, for
                // instance -1 or past its end after the list shrinks, and then the key is consumed
                // with no action.
                val selectedChannel = filteredGuideChannels.getOrNull(
                    readSelectedGuideIndex(selectedGuideIndex)
                )
                if (selectedChannel != null) {
                    writeGuideSearch(guideSearch, "")
                    // A null activeChannel never matches, so the selection goes through
                    // onChannelClicked and the guide load.
                    if (selectedChannel.streamId == activeChannel?.streamId) {
                        onPlayChannelClicked(selectedChannel)
                    } else {
                        onChannelClicked(selectedChannel)
                        scope.launch {
                            val channelForEpg = selectedChannel
                            // The prefix test ignores case, so "M3U:42" counts as an M3U channel
                            // and passes false.
                            val isNonM3uChannel =
                                !channelForEpg.streamId.startsWith("m3u:", ignoreCase = true)
                            loadPreviewEpg(
                                guideEpgCache,
                                m3uXmlTvFallbackEpg,
                                m3uShortEpgUnavailableAt,
                                m3uShortEpgRetryMillis,
                                portalUrl,
                                username,
                                password,
                                m3uGuideEpgMutex,
                                pendingGuideEpgResults,
                                loadingEpgIds,
                                dailyGuideLoadedCount,
                                smartGuidePriorityKeys,
                                guideVerticalNavigationDirection,
                                dailyGuideStatus,
                                smartGuideSaveJobHolder,
                                scope,
                                maxSmartGuideDiskChannels,
                                maxSmartGuideDiskProgrammesPerChannel,
                                smartGuideFile,
                                maxXmlTvDiskChannels,
                                maxXmlTvDiskProgrammesPerChannel,
                                todaySmartGuideKey,
                                channelForEpg,
                                48,
                                isNonM3uChannel
                            )
                            // The cache is read only after loadPreviewEpg returns in this
                            // coroutine, so the cursor programme comes from whatever that load
                            // left cached; with no entry, an empty list is passed on.
                            val epg = guideEpgCache[channelKey(selectedChannel)].orEmpty()
                            selectGuideProgramme(
                                cursorGuideProgrammeKey,
                                selectedChannel,
                                selectCurrentAndNextEpg(epg).first
                            )
                        }
                    }
                }
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_DOWN, NativeKeyEvent.KEYCODE_DPAD_UP -> {
                // An empty list must stop here, because lastIndex is then -1 and coerceIn(0, -1)
                // would throw.
                if (filteredGuideChannels.isEmpty()) return true
                val direction =
                    if (event.key.nativeKeyCode == NativeKeyEvent.KEYCODE_DPAD_DOWN) 1 else -1
                // The focused row wins when it is a valid index; otherwise navigation resumes from
                // the selected index.
                val currentIndex =
                    readFocusedGuideRowIndex(focusedGuideRowIndex)
                        .takeIf { index -> index in filteredGuideChannels.indices }
                        ?: readSelectedGuideIndex(selectedGuideIndex)
                // With 10 channels, down from row 9 gives 10, clamped back to 9, so nothing moves;
                // up from row 4 gives 3.
                val moved =
                    (currentIndex + direction)
                        .coerceIn(0, filteredGuideChannels.lastIndex)
                // At either end of the list no state is written and no scroll starts, but the key
                // is still consumed.
                if (moved != currentIndex) {
                    writeGuideVerticalNavigationDirection(
                        guideVerticalNavigationDirection,
                        direction
                    )
                    writeFocusedGuideRowIndex(focusedGuideRowIndex, moved)
                    // The programme cursor is cleared because it belongs to the row being left.
                    setCursorGuideProgrammeKey(cursorGuideProgrammeKey, "")
                    // Cancelling the previous scroll means that during fast repeated presses only
                    // the scroll toward the latest row keeps running.
                    readGuideVerticalScrollJob(guideVerticalScrollJob)?.cancel()
                    val job =
                        scope.launch {
                            scrollGuideVertically(
                                direction,
                                moved,
                                guideListState,
                                selectedGuideIndex,
                                focusedGuideRowIndex,
                                guideVerticalNavigationDirection
                            )
                        }
                    // The job is stored so the next vertical press can cancel it.
                    writeGuideVerticalScrollJob(guideVerticalScrollJob, job)
                }
                return true
            }
            else -> return false
        }
    }
}
