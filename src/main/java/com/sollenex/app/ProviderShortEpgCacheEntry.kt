package com.sollenex.app

/**
 * Private top-level class, so only code in this file can use it.
 */
private data class ProviderShortEpgCacheEntry(
    val programmes: List<EpgProgram>,
    val fetchedAtElapsedMs: Long,
    val fetchedLimit: Int
)
