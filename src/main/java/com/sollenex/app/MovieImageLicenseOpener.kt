package com.sollenex.app

import android.content.Context

internal class MovieImageLicenseOpener(
    private val member: MovieCastMember,
    private val context: Context,
) : () -> Unit {

    override fun invoke() {
        this.member.imageLicenseUrl
            .takeIf {
                // Opens only http or https links, ignoring case; any other scheme or a blank value
                // is silently ignored.
                it.startsWith("https://", ignoreCase = true) ||
                    it.startsWith("http://", ignoreCase = true)
            }
            ?.let { openExternalUrl(context = this.context, url = it) }
    }
}
