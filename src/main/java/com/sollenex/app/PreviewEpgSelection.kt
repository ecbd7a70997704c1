/*
 * Loads a 48-hour preview guide for one channel, then moves the guide cursor to a programme chosen
 * from the freshly cached list. The work runs inside the suspending load call, so the caller picks
 * the coroutine and the cursor update waits until loading has returned.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

class PreviewEpgSelection(
    private val channel: IptvChannel,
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
    private val loadingEpgIds: MutableState<Set<String>>,
    private val dailyGuideLoadedCount: MutableState<Int>,
    private val smartGuidePriorityKeys: List<String>,
    private val guideVerticalNavigationDirection: MutableState<Int>,
    private val dailyGuideStatus: MutableState<String>,
    private val smartGuideSaveJobHolder: Array<Job?>,
    private val scope: CoroutineScope,
    private val maxSmartGuideDiskChannels: Int,
    private val maxSmartGuideDiskProgrammesPerChannel: Int,
    private val smartGuideFile: File,
    private val maxXmlTvDiskChannels: Int,
    private val maxXmlTvDiskProgrammesPerChannel: Int,
    private val todaySmartGuideKey: String,
    private val cursorGuideProgrammeKey: MutableState<String>
) {
    /**
     * Callable only from a coroutine; the cache is read only after loadPreviewEpg returns, so the
     * cursor choice sees whatever that load stored.
     */
    suspend fun load() {
        // allowNetwork is false for stream ids starting with m3u: in any letter case, e.g. M3U:17
        // gives false and 17 gives true.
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
            hours = 48,
            allowNetwork = !channel.streamId.startsWith("m3u:", ignoreCase = true)
        )
        // Put the guide cursor on the programme airing now for this channel
        val previewEpg = guideEpgCache[key].orEmpty()
        // orEmpty turns a missing cache entry into an empty list, so selection still runs when
        // nothing is cached under key; because key is passed separately from channel, it must name
        // the entry loaded for this channel. Only the first value of the pair is used.
        val (currentGuideProgramme, _) = selectCurrentAndNextEpg(previewEpg)
        // The cursor is set from loaded data here, whereas GuideProgrammeSelectHandler sets it
        // from the tapped programme before loading.
        selectGuideProgramme(cursorGuideProgrammeKey, channel, currentGuideProgramme)
    }
}
