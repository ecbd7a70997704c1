/*
 * Renders one channel row of the TV guide grid for a lazy list. The invoke operator looks up the
 * row's channel by index, works out whether it is selected or currently playing, reads its cached
 * programmes and loading state, and passes all of this to EpgGridRow. It also attaches two
 * remembered callbacks. One is a programme-select handler built from the guide's shared caches.
 * The other is a row-focus lambda that moves the selected and focused row indexes and, for a
 * channel with no cache entry, starts a background load into guideEpgCache. The loading-id set,
 * cursor key and navigation direction are MutableState values shared by every index this instance
 * renders, so a write made for one row is seen by the others when they recompose.
 */
package com.sollenex.app

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * A single instance can be invoked for any index of items; most constructor values are passed
 * through unchanged to EpgGridRow, GuideProgrammeSelectHandler or
 * loadAndCacheGuideProgramsForListedChannel.
 */
internal class TvGuideItemContent(
    private val items: List<IptvChannel>,
    private val activeChannel: IptvChannel?,
    private val guideEpgCache: SnapshotStateMap<String, List<EpgProgram>>,
    private val guideHorizontalScroll: ScrollState,
    private val guideTimelineStartMinutes: Int,
    private val guideTimelineTotalMinutes: Int,
    private val guideMinuteWidthDp: Int,
    private val guideTimeText: String?,
    private val favouriteLiveIds: Set<String>,
    private val autoLoadGuideChannels: List<IptvChannel>,
    private val visibleGuideStartIndex: Int,
    private val visibleGuideEndIndex: Int,
    private val guideListState: LazyListState,
    private val onChannelClicked: (IptvChannel) -> Unit,
    private val scope: CoroutineScope,
    private val loadingEpgIdsDelegate: MutableState<Set<String>>,
    private val m3uXmlTvFallbackEpg: Map<String, List<EpgProgram>>,
    private val m3uShortEpgUnavailableAt: MutableMap<String, Long>,
    private val portalUrl: String,
    private val username: String,
    private val password: String,
    private val m3uGuideEpgMutex: Mutex,
    private val smartGuidePriorityKeys: List<String>,
    private val pendingGuideEpgResults: MutableMap<String, List<EpgProgram>>,
    private val smartGuideSaveJobHolder: Array<Job?>,
    private val todaySmartGuideKey: String,
    private val smartGuideFile: File,
    private val onPlayChannelClicked: (IptvChannel) -> Unit,
    private val selectedGuideIndexDelegate: MutableState<Int>,
    private val cursorGuideProgrammeKeyDelegate: MutableState<String>,
    private val guideVerticalNavigationDirectionDelegate: MutableState<Int>,
    private val guideSearchDelegate: MutableState<String>,
    private val m3uShortEpgRetryMillis: Long,
    private val dailyGuideLoadedCountDelegate: MutableState<Int>,
    private val dailyGuideStatusDelegate: MutableState<String>,
    private val maxSmartGuideDiskChannels: Int,
    private val maxSmartGuideDiskProgrammesPerChannel: Int,
    private val maxXmlTvDiskChannels: Int,
    private val maxXmlTvDiskProgrammesPerChannel: Int,
    private val focusedGuideRowIndexDelegate: MutableState<Int>,
) {

    // Runs once per lazy-list item; index must lie within items, because items[index] throws
    // otherwise.
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val channel = items[index]

        val selectedIndex = tvGuideSelectedGuideIndex(selectedGuideIndexDelegate)
        val channelKey = tvGuideChannelKey(channel)
        val isSelected = index == selectedIndex
        // The row counts as playing when its stream id or its url matches the active channel.
        // Blank values are skipped, so two channels with empty stream ids match only if their
        // non-blank urls are equal. With no active channel the row is never active.
        val isActive = activeChannel?.let {
            (channel.streamId.isNotBlank() && channel.streamId == it.streamId) ||
                (channel.url.isNotBlank() && channel.url == it.url)
        } ?: false

        // A channel with no cache entry gets an empty list, so its row draws without programmes
        // instead of failing.
        val epgPrograms = guideEpgCache[channelKey].orEmpty()
        val isLoading = tvGuideLoadingEpgIds(loadingEpgIdsDelegate).contains(channelKey)

        // A programme click previews the row's channel and puts the cursor on that programme. The
        // handler is rebuilt whenever any listed key changes.
        val onClick = remember(
            onChannelClicked, channel, scope, loadingEpgIdsDelegate, guideEpgCache, m3uXmlTvFallbackEpg,
            m3uShortEpgUnavailableAt, portalUrl, username, password, m3uGuideEpgMutex, smartGuidePriorityKeys,
            pendingGuideEpgResults, smartGuideSaveJobHolder, todaySmartGuideKey, smartGuideFile,
        ) {
            // The handler gets the same caches, mutex, loading set and save-job holder as the
            // focus path below, so a click and a focus both work on one shared state.
            GuideProgrammeSelectHandler(
                onChannelClicked, channel, scope, guideSearchDelegate, cursorGuideProgrammeKeyDelegate, guideEpgCache,
                m3uXmlTvFallbackEpg, m3uShortEpgUnavailableAt, m3uShortEpgRetryMillis, portalUrl, username, password,
                m3uGuideEpgMutex, pendingGuideEpgResults, loadingEpgIdsDelegate, dailyGuideLoadedCountDelegate,
                smartGuidePriorityKeys, guideVerticalNavigationDirectionDelegate, dailyGuideStatusDelegate,
                smartGuideSaveJobHolder, maxSmartGuideDiskChannels, maxSmartGuideDiskProgrammesPerChannel, smartGuideFile,
                maxXmlTvDiskChannels, maxXmlTvDiskProgrammesPerChannel, todaySmartGuideKey,
            )
        }

        val onFocus = remember(
            index, isActive, onPlayChannelClicked, channel, onChannelClicked, scope, loadingEpgIdsDelegate,
            guideEpgCache, m3uXmlTvFallbackEpg, m3uShortEpgUnavailableAt, portalUrl, username, password,
            m3uGuideEpgMutex, smartGuidePriorityKeys, pendingGuideEpgResults, smartGuideSaveJobHolder,
            todaySmartGuideKey, smartGuideFile, channelKey,
        ) {
            // The label lets the early returns leave only this focus callback.
            rowFocus@{
                // The channel that is already playing is opened again instead of reselected.
                if (isActive) {
                    onPlayChannelClicked(channel)
                    return@rowFocus
                }

                // This is read before the index is written on the next line. Refocusing the row
                // that is already selected therefore updates the focused index but keeps the
                // programme cursor and starts no load.
                val wasSelected = tvGuideSelectedGuideIndex(selectedGuideIndexDelegate) == index
                selectedGuideIndexDelegate.value = index
                focusedGuideRowIndexDelegate.value = index

                if (wasSelected) {
                    return@rowFocus
                }

                resetTvGuideCursorForChannel(channel, cursorGuideProgrammeKeyDelegate)

                // The cache is checked when focus happens, not when the row was composed. Any
                // entry, even an empty list, stops a repeat fetch.
                if (!guideEpgCache.containsKey(channelKey)) {
                    scope.launch {
                        // onStart and onFinish each assign a new Set built with plus or minus. The
                        // MutableState therefore sees a changed value, and the row's loading
                        // indicator shows and hides on recomposition.
                        loadAndCacheGuideProgramsForListedChannel(
                            channel = channel,
                            guideEpgCache = guideEpgCache,
                            m3uXmlTvFallbackEpg = m3uXmlTvFallbackEpg,
                            m3uShortEpgUnavailableAt = m3uShortEpgUnavailableAt,
                            portalUrl = portalUrl,
                            username = username,
                            password = password,
                            m3uGuideEpgMutex = m3uGuideEpgMutex,
                            smartGuidePriorityKeys = smartGuidePriorityKeys,
                            pendingGuideEpgResults = pendingGuideEpgResults,
                            smartGuideSaveJobHolder = smartGuideSaveJobHolder,
                            todaySmartGuideKey = todaySmartGuideKey,
                            smartGuideFile = smartGuideFile,
                            onStart = {
                                loadingEpgIdsDelegate.value = loadingEpgIdsDelegate.value + channelKey
                            },
                            onFinish = {
                                loadingEpgIdsDelegate.value = loadingEpgIdsDelegate.value - channelKey
                                if (tvGuideSelectedGuideIndex(selectedGuideIndexDelegate) == index) {
                                    // Cleared only if this row is still the selected one when
                                    // loading ends, so a row left before its fetch finished does
                                    // not end a newer move.
                                    guideVerticalNavigationDirectionDelegate.value = 0
                                }
                            },
                        )
                    }
                }
            }
        }

        // channelNo is one-based and zero-padded to three digits: index 0 gives 001, and index
        // 1233 gives 1234 because padStart never truncates. guideTimeText must be non-null here,
        // or the !! throws. A time that does not parse falls back to the timeline start.
        // isAutoLoading holds for the first autoLoadGuideChannels.size rows or the visible window.
        // For example, with 10 auto-load channels and rows 30..45 visible, row 5 and row 40
        // auto-load but row 20 does not.
        EpgGridRow(
            modifier = Modifier.focusProperties(GuideFocusPropertiesBlock),
            channelNo = (index + 1).toString().padStart(3, '0'),
            channel = channel,
            programs = epgPrograms,
            horizontalScroll = guideHorizontalScroll,
            viewportStartMinutes = guideTimelineStartMinutes,
            viewportTotalMinutes = guideTimelineTotalMinutes,
            minuteWidthDp = guideMinuteWidthDp,
            currentMinutes = parseGuideTimeMinutes(guideTimeText!!) ?: guideTimelineStartMinutes,
            isSelected = isSelected,
            isFavourite = favouriteLiveIds.contains(channel.streamId),
            isLoadingEpg = isLoading,
            isAutoLoading = index < autoLoadGuideChannels.size ||
                (index in visibleGuideStartIndex..visibleGuideEndIndex),
            hasLoadedEpgNearFocus = isSelected && guideEpgCache.containsKey(channelKey),
            initialCursorProgrammeKey = if (isSelected) {
                // Only the selected row receives the shared cursor key; every other row starts
                // with an empty key.
                tvGuideCursorProgrammeKey(cursorGuideProgrammeKeyDelegate)
            } else {
                ""
            },
            isNavigating = tvGuideVerticalNavigationDirection(guideVerticalNavigationDirectionDelegate) != 0 ||
                guideListState.isScrollInProgress,
            onChannelClick = onClick,
            onRowFocused = onFocus,
        )
    }
}
