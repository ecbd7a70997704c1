/*
 * Describes one channel by name and URL; its other text fields default to empty and catch-up to
 * false.
 */
package com.sollenex.app

data class IptvChannel(
    val name: String,
    val url: String,
    val group: String = "",
    val streamId: String = "",
    val categoryId: String = "",
    val logo: String = "",
    val epgChannelId: String = "",
    val hasCatchUp: Boolean = false,
    val catchUpStreamId: String = ""
)
