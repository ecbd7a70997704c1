package com.sollenex.app

/**
 * Private to this file; only providerId and streamId must be given.
 */
private data class RecentStreamReference(
    val providerId: String,
    val streamId: String,
    val extension: String = "",
    val catchUpStart: String = "",
    val catchUpDurationMinutes: Int = 0
)
