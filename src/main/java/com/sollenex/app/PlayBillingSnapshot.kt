/*
 * Read-only billing status passed to listener; every field defaults to false or empty.
 */
package com.sollenex.app

data class PlayBillingSnapshot(
    val connected: Boolean = false,
    val productAvailable: Boolean = false,
    val formattedPrice: String = "",
    val statusMessage: String = ""
)
