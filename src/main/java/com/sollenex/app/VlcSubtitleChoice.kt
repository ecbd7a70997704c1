/*
 * A VLC subtitle track id and name, with an optional external url.
 */
package com.sollenex.app

data class VlcSubtitleChoice(
    val id: Int,
    val name: String,
    val externalUrl: String = ""
)
