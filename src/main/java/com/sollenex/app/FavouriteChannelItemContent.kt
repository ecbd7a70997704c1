/*
 * Renders the favourite channel at a lazy-list index as a FavouriteChannelTile with favourite and
 * open actions.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FavouriteChannelItemContent(
    private val items: List<IptvChannel>,
    private val onLiveFavouriteClicked: (IptvChannel) -> Unit,
    private val onChannelClicked: (IptvChannel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index out of range throws.
        val channel = items[index]
        FavouriteChannelTile(
            channel = channel,
            onFavouriteClick = remember(onLiveFavouriteClicked, channel) {
                FavouritesScreen1LiveFavouriteAction(
                    onLiveFavouriteClicked,
                    channel
                )
            },
            onOpen = remember(onChannelClicked, channel) { FavouritesScreen1ChannelClick(onChannelClicked, channel) }
        )
    }
}
