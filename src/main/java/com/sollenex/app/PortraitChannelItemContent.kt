/*
 * Builds per-index content for a portrait channel list. It derives saved state from the favourite
 * ids and remembers the save and watch handlers for each channel before drawing a
 * PortraitChannelRow.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

fun PortraitChannelItemContent(
    items: List<IptvChannel>,
    favouriteLiveIds: Set<String>,
    onFavouriteClicked: (IptvChannel) -> Unit,
    onChannelClicked: (IptvChannel) -> Unit
): (@Composable (LazyItemScope.(Int) -> Unit))? {
    // The index must be within items.
    return { index ->
        val channel = items[index]
        // Saved state depends only on the channel's favourite id, not on channel equality.
        val isSaved = managedChannelItemId(channel) in favouriteLiveIds
        // Remembered per callback and channel, so the handler's identity stays stable across
        // recompositions.
        val onSave = remember(onFavouriteClicked, channel) {
            ChannelFavouriteAction(onFavouriteClicked, channel)
        }
        val onWatch = remember(onChannelClicked, channel) {
            ChannelClickAction(onChannelClicked, channel)
        }
        PortraitChannelRow(channel, isSaved, onSave, onWatch)
    }
}
