/*
 * Handles a click on a guide channel row. It clears the guide search and moves both the selected
 * and focused row indexes to the clicked index. If the channel is already playing, it goes to the
 * play callback. Otherwise the click is reported, and a coroutine builds a PreviewEpgSelection and
 * calls load. The action keeps no state of its own: the caller owns every cache, mutex, job
 * holder, limit and file, and the action passes them straight through.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Implements () -> Unit, so an instance can be handed directly to a click parameter.
 */
internal class TvGuideChannelClickAction(
    private val index: Int,
    private val isPlayingChannel: Boolean,
    private val onPlayChannelClicked: (IptvChannel) -> Unit,
    private val channel: IptvChannel,
    private val onChannelClicked: (IptvChannel) -> Unit,
    private val scope: CoroutineScope,
    private val guideSearchDelegate: MutableState<String>,
    private val selectedGuideIndexDelegate: MutableState<Int>,
    private val focusedGuideRowIndexDelegate: MutableState<Int>,
    private val guideEpgCache: SnapshotStateMap<String, List<EpgProgram>>,
    private val key: String,
    private val m3uXmlTvFallbackEpg: Map<String, List<EpgProgram>>,
    private val m3uShortEpgUnavailableAt: MutableMap<String, Long>,
    private val m3uShortEpgRetryMillis: Long,
    private val portalUrl: String,
    private val username: String,
    private val password: String,
    private val m3uGuideEpgMutex: Mutex,
    private val pendingGuideEpgResults: MutableMap<String, List<EpgProgram>>,
    private val loadingEpgIdsDelegate: MutableState<Set<String>>,
    private val dailyGuideLoadedCountDelegate: MutableState<Int>,
    private val smartGuidePriorityKeys: List<String>,
    private val guideVerticalNavigationDirectionDelegate: MutableState<Int>,
    private val dailyGuideStatusDelegate: MutableState<String>,
    private val smartGuideSaveJobHolder: Array<Job?>,
    private val maxSmartGuideDiskChannels: Int,
    private val maxSmartGuideDiskProgrammesPerChannel: Int,
    private val smartGuideFile: File,
    private val maxXmlTvDiskChannels: Int,
    private val maxXmlTvDiskProgrammesPerChannel: Int,
    private val todaySmartGuideKey: String,
    private val cursorGuideProgrammeKeyDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        guideSearchDelegate.value = ""
        // Selection and focus are set to the same index, so the highlighted row and the focused
        // row agree after the click.
        selectedGuideIndexDelegate.value = index
        focusedGuideRowIndexDelegate.value = index
        // A channel that is already playing goes to the player; any other one is selected and its guide loaded
        if (!isPlayingChannel) {
            // Reported synchronously, before the guide load starts, so the selection callback runs
            // even if loading is slow or fails.
            onChannelClicked(channel)

            // Launched in the caller's scope, which is also passed on to the selection, so the
            // load ends if that scope is cancelled.
            scope.launch {
                PreviewEpgSelection(
                    channel = channel,
                    guideEpgCache = guideEpgCache,
                    key = key,
                    m3uXmlTvFallbackEpg = m3uXmlTvFallbackEpg,
                    m3uShortEpgUnavailableAt = m3uShortEpgUnavailableAt,
                    m3uShortEpgRetryMillis = m3uShortEpgRetryMillis,
                    portalUrl = portalUrl,
                    username = username,
                    password = password,
                    m3uGuideEpgMutex = m3uGuideEpgMutex,
                    pendingGuideEpgResults = pendingGuideEpgResults,
                    loadingEpgIds = loadingEpgIdsDelegate,
                    dailyGuideLoadedCount = dailyGuideLoadedCountDelegate,
                    smartGuidePriorityKeys = smartGuidePriorityKeys,
                    guideVerticalNavigationDirection = guideVerticalNavigationDirectionDelegate,
                    dailyGuideStatus = dailyGuideStatusDelegate,
                    smartGuideSaveJobHolder = smartGuideSaveJobHolder,
                    scope = scope,
                    maxSmartGuideDiskChannels = maxSmartGuideDiskChannels,
                    maxSmartGuideDiskProgrammesPerChannel = maxSmartGuideDiskProgrammesPerChannel,
                    smartGuideFile = smartGuideFile,
                    maxXmlTvDiskChannels = maxXmlTvDiskChannels,
                    maxXmlTvDiskProgrammesPerChannel = maxXmlTvDiskProgrammesPerChannel,
                    todaySmartGuideKey = todaySmartGuideKey,
                    cursorGuideProgrammeKey = cursorGuideProgrammeKeyDelegate,
                ).load()
            }
            // Returning here keeps a non-playing channel from also reaching the play callback.
            return
        }
        // Reached only for the channel that is already playing, and no guide load is started on
        // this path.
        onPlayChannelClicked(channel)
    }
}
