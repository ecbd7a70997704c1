/*
 * Per-provider totals of channels, movies, series, favourites and recents, plus last playlist
 * update.
 */
package com.sollenex.app

data class ProviderAccountSummary(
    val profile: ProviderProfile,
    val channelCount: Int,
    val movieCount: Int,
    val seriesCount: Int,
    val favouriteCount: Int,
    val recentCount: Int,
    val lastPlaylistUpdateMs: Long
)
