/*
 * Turns a tap on a guide programme into a callable object that clears the guide search, reports
 * the programme's channel through the click callback, moves the guide cursor to the tapped
 * programme and then starts a background 48-hour preview guide load for that channel. Apart from
 * the search text it clears, the constructor values are only held and passed on, so the cache,
 * mutex, pending-result map, loading set and save-job holder are the caller's own instances.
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
 * Implements (EpgProgram) -> Unit so an instance can be passed wherever a programme-click lambda
 * is expected; each instance is bound to one channel, and every programme it receives is treated
 * as belonging to it.
 */
class GuideProgrammeSelectHandler(
    private val onChannelClicked: (IptvChannel) -> Unit,
    private val channel: IptvChannel,
    private val scope: CoroutineScope,
    private val guideSearch: MutableState<String>,
    private val cursorGuideProgrammeKey: MutableState<String>,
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
    private val guideVerticalNavigationDirection: MutableState<Int>,
    private val dailyGuideStatus: MutableState<String>,
    private val smartGuideSaveJobHolder: Array<Job?>,
    private val maxSmartGuideDiskChannels: Int,
    private val maxSmartGuideDiskProgrammesPerChannel: Int,
    private val smartGuideFile: File,
    private val maxXmlTvDiskChannels: Int,
    private val maxXmlTvDiskProgrammesPerChannel: Int,
    private val todaySmartGuideKey: String
) : (EpgProgram) -> Unit {
    override fun invoke(programme: EpgProgram) {
        guideSearch.value = ""
        onChannelClicked(channel)
        // The cursor moves synchronously to the tapped programme before the load below starts, so
        // it does not wait on network or disk work.
        selectGuideProgramme(cursorGuideProgrammeKey, channel, programme)
        // The load runs in the caller's scope, so invoke returns at once and the load is cancelled
        // along with that scope; repeated taps each launch their own load.
        scope.launch {
            // Unlike PreviewEpgSelection.load, this call omits allowNetwork and so uses
            // loadPreviewEpg's default, even for stream ids that start with m3u:.
            loadPreviewEpg(
                channel = channel,
                guideEpgCache = guideEpgCache,
                m3uXmlTvFallbackEpg = m3uXmlTvFallbackEpg,
                m3uShortEpgUnavailableAt = m3uShortEpgUnavailableAt,
                m3uShortEpgRetryMillis = m3uShortEpgRetryMillis,
                portalUrl = portalUrl,
                username = username,
                password = password,
                m3uGuideEpgMutex = m3uGuideEpgMutex,
                pendingGuideEpgResults = pendingGuideEpgResults,
                loadingEpgIds = loadingEpgIds,
                dailyGuideLoadedCount = dailyGuideLoadedCount,
                smartGuidePriorityKeys = smartGuidePriorityKeys,
                guideVerticalNavigationDirection = guideVerticalNavigationDirection,
                dailyGuideStatus = dailyGuideStatus,
                smartGuideSaveJobHolder = smartGuideSaveJobHolder,
                scope = scope,
                maxSmartGuideDiskChannels = maxSmartGuideDiskChannels,
                maxSmartGuideDiskProgrammesPerChannel = maxSmartGuideDiskProgrammesPerChannel,
                smartGuideFile = smartGuideFile,
                maxXmlTvDiskChannels = maxXmlTvDiskChannels,
                maxXmlTvDiskProgrammesPerChannel = maxXmlTvDiskProgrammesPerChannel,
                todaySmartGuideKey = todaySmartGuideKey,
                hours = 48
            )
        }
    }
}
