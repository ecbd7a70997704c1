package com.sollenex.app

/**
 * Private to this file; only providerId and streamId must be given.
 */
internal data class RecentStreamReference(
    val providerId: String,
    val streamId: String,
    val extension: String = "",
    val catchUpStart: String = "",
    val catchUpDurationMinutes: Int = 0
)

// The stream a history entry points at: for Catch Up also the programme's start and length.
internal fun RecentItem.streamReference() = RecentStreamReference(providerId, streamId, extension, catchUpStart, catchUpDurationMinutes)

/**
 * Replays a history entry (live, movie, series episode or Catch Up) at the url it was played
 * from; an episode keeps its stream id as the series episode id.
 */
internal fun recentPlayback(item: RecentItem): PendingVodPlayback {
    val reference = item.streamReference()
    return PendingVodPlayback(
        url = item.url, title = item.title, contentTypeLabel = item.type.uppercase(), playerMode = "", resumePositionMs = 0L,
        seriesEpisodeId = if (item.type == "series") reference.streamId else ""
    )
}
