/*
 * Holds one history entry: what to display and, through provider, stream, extension and Catch Up
 * fields, what to replay.
 */
package com.sollenex.app

data class RecentItem(
    val title: String,
    val url: String,
    val type: String,
    val subtitle: String = "",
    val image: String = "",
    val isPoster: Boolean = false,
    val dedupeKey: String = "",
    val providerId: String = "",
    val streamId: String = "",
    val extension: String = "",
    val catchUpStart: String = "",
    val catchUpDurationMinutes: Int = 0
)
