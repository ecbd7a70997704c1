/*
 * Lazy-list item content for one image credit card, building openers for the member's image source
 * and license links.
 */
package com.sollenex.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MovieImageCreditsItemContent(
    private val items: List<*>,
    private val compactMobile: Boolean,
    private val context: Context,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val member = this.items[index] as MovieCastMember
        MovieImageCreditCard(
            member = member,
            compactMobile = this.compactMobile,
            sourceNumber = index + 1,
            openSource = remember(member, this.context) {
                MovieImageSourceOpener(member = member, context = this.context)
            },
            openLicense = remember(member, this.context) {
                MovieImageLicenseOpener(member = member, context = this.context)
            },
        )
    }
}
