/*
 * Holds display strings for one episode row, and isCurrent marks the current episode.
 */
package com.sollenex.app

data class PortraitPlayerEpisodeUi(
    val episode: IptvEpisode,
    val label: String,
    val title: String,
    val duration: String,
    val isCurrent: Boolean,
)
