package com.sollenex.app

/**
 * returnScreen, seriesEpisodeId and seriesId default to empty strings rather than null.
 */
data class PendingVodPlayback(
    val url: String,
    val title: String,
    val contentTypeLabel: String,
    val subtitleSources: List<MovieSubtitleSource> = emptyList(),
    val playerMode: String,
    val resumePositionMs: Long,
    val returnScreen: String = "",
    val seriesEpisodeId: String = "",
    val seriesId: String = "",
    // A live channel (or the channel of a catch-up programme) and the list it was played from.
    val channel: IptvChannel? = null,
    val channels: List<IptvChannel> = emptyList()
)
