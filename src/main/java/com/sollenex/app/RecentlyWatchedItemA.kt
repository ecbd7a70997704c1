/*
 * Composes the three-column recently watched tile for the item at the given index, using
 * RecentItemClick3 as its click handler.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class RecentlyWatchedItemA(
    private val items: List<RecentItem>,
    private val onRecentClicked: (RecentItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the lazy list's item count must match this list's
        // size.
        val item = items.get(index)
        // Keep the click handler until the callback or the item changes
        val onClick = remember(onRecentClicked, item) { RecentItemClick3(onRecentClicked, item) }
        RecentThreeColumnTile(item, onClick = onClick)
    }
}
