/*
 * Holds one provider's login and URLs; type defaults to XTREAM, and the playlist and guide URLs
 * default to empty strings.
 */
package com.sollenex.app

data class ProviderProfile(
    val id: String,
    val name: String,
    val portalUrl: String,
    val username: String,
    val password: String,
    val providerType: String = "XTREAM",
    val m3uUrl: String = "",
    val xmlTvUrl: String = ""
)
