package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember

/**
 * Builds one favourite channel tile per list position; index must be a valid position in items.
 */
private class FavouriteChannelItemContent(
    private val items: List<IptvChannel>,
    private val onLiveFavouriteClicked: (IptvChannel) -> Unit,
    private val onChannelClicked: (IptvChannel) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        val channel = items[index]
        FavouriteChannelTile(
            channel = channel,
            onFavouriteClick = remember(onLiveFavouriteClicked, channel) {
                ChannelFavouriteToggle(
                    onLiveFavouriteClicked,
                    channel
                )
            },
            onOpen = remember(onChannelClicked, channel) { ChannelOpen(onChannelClicked, channel) }
        )
    }
}
