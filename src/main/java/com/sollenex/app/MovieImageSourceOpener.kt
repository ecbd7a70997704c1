package com.sollenex.app

import android.content.Context

internal class MovieImageSourceOpener(
    private val member: MovieCastMember,
    private val context: Context,
) : () -> Unit {

    override fun invoke() {
        // Only Wikimedia Commons pages are opened; any other URL makes the click do nothing.
        this.member.imageSourcePageUrl
            .takeIf { it.startsWith("https://commons.wikimedia.org/", ignoreCase = true) }
            ?.let { openExternalUrl(context = this.context, url = it) }
    }
}
