/*
 * Draws one favourite channel row for a lazy list. The index picks a channel from items, and each
 * click callback is wrapped in a remembered action object bound to that channel. Everything is
 * then handed to FavouriteChannelTile, and an index past the end of items throws.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ChannelItemContent(
    val items: List<IptvChannel>,
    val onLiveFavouriteClicked: (IptvChannel) -> Unit,
    val onChannelClicked: (IptvChannel) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // A new callback or channel rebuilds an action; otherwise the remembered one is reused.
        val onFavouriteClick = remember(onLiveFavouriteClicked, channel) { FavouritesScreen3LiveFavouriteAction(onLiveFavouriteClicked, channel) }
        val onClick = remember(onChannelClicked, channel) { FavouritesScreen3ChannelClick(onChannelClicked, channel) }
        FavouriteChannelTile(channel, onFavouriteClick, onClick)
    }
}
