/*
 * Immutable description of an offered app update: version, download location, build flags and
 * release notes.
 */
package com.sollenex.app

data class AppUpdateInfo(
    val versionName: String,
    val versionCode: Int,
    val downloadUrl: String,
    val downloaderCode: String,
    val uses64BitBuild: Boolean,
    val releaseNotes: String,
    val mandatory: Boolean,
)
