package com.sollenex.app

/**
 * One channel's Xtream short EPG as fetched, kept in memory so a guide revisit within a few
 * minutes asks the provider again only for a longer window.
 */
internal data class ProviderShortEpgCacheEntry(
    val programmes: List<EpgProgram>,
    val fetchedAtElapsedMs: Long,
    val fetchedLimit: Int
)
