/*
 * Immutable record for a cast member and their image attribution; only the name is required, and
 * every other field defaults to an empty string.
 */
package com.sollenex.app

public data class MovieCastMember(
    val name: String,
    val character: String = "",
    val profileImageUrl: String = "",
    val imageSourcePageUrl: String = "",
    val imageArtist: String = "",
    val imageCredit: String = "",
    val imageLicense: String = "",
    val imageLicenseUrl: String = "",
    val wikidataId: String = ""
)
