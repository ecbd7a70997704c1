/*
 * When the surrounding disposable effect ends, builds a session snapshot from the live guide EPG
 * cache, the priority keys and the session channel limit. It then stores that snapshot under this
 * guide's cache scope key.
 */
package com.sollenex.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class TvGuideSessionSnapshotSaver(
    private val sessionEpgCaches: MutableMap<String, SmartGuideSessionSnapshot>,
    private val guideCacheScopeKey: String,
    private val smartGuidePriorityKeys: List<String>,
    private val maxSmartGuideSessionChannels: Int,
    private val guideEpgCache: SnapshotStateMap<String, List<EpgProgram>>,
) : DisposableEffectResult {
    override fun dispose() {
        // Plain assignment replaces any earlier snapshot stored under the same scope key, so the
        // most recent disposal wins.
        sessionEpgCaches[guideCacheScopeKey] = buildSmartGuideSessionSnapshot(
            priorityKeys = smartGuidePriorityKeys,
            maxSessionChannels = maxSmartGuideSessionChannels,
            source = guideEpgCache,
        )
    }
}
