/*
 * Lazy-list item content that draws the cast member at a given index.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MovieDetailsItemContent(
    private val items: List<*>,
    private val compactMobile: Boolean,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the untyped list holds anything but MovieCastMember values.
        val member = this.items[index] as MovieCastMember
        MovieCastPerson(member, !this.compactMobile)
    }
}
