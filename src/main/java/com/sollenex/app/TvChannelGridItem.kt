/*
 * Renders one cell of a lazy channel grid. Calling it with an index looks up that channel and
 * checks whether it is featured and a favourite. It then passes these values and three remembered
 * actions to TvChannelBrowseTile. The shared highlighted-channel and focused-row states are only
 * handed to the actions.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class TvChannelGridItem(
  private val items: List<IptvChannel>,
  private val featuredChannel: IptvChannel?,
  private val favouriteLiveIds: Set<String>,
  private val focusedChannelRowIndex: MutableState<Int>,
  private val onFavouriteClicked: (IptvChannel) -> Unit,
  private val onChannelClicked: (IptvChannel) -> Unit,
  private val highlightedChannel: MutableState<IptvChannel?>,
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    // The index must lie within items.
    val channel: IptvChannel = items.get(index)
    // Both streamId and url must match, and a null featuredChannel makes this false.
    val isFeatured: Boolean = featuredChannel?.streamId == channel.streamId &&
      featuredChannel?.url == channel.url
    val isFavLive: Boolean = favouriteLiveIds.contains(managedChannelItemId(channel))
    // The remember keys rebuild each action only when its channel, index, state or callback
    // changes, so recompositions reuse the same objects.
    val onNavigate = remember(channel, index, focusedChannelRowIndex) {
      HighlightAndFocusRowAction(channel, index, highlightedChannel, focusedChannelRowIndex)
    }
    val onToggleFav = remember(onFavouriteClicked, channel) {
      ChannelFavouriteAction(onFavouriteClicked, channel)
    }
    val onChannelSelect = remember(channel, onChannelClicked) {
      ChannelSelectAction(channel, onChannelClicked, highlightedChannel)
    }
    // An aspect ratio of 1.12 makes the tiles slightly wider than tall: a 112 px wide tile is 100
    // px high.
    TvChannelBrowseTile(
      channel,
      isFeatured,
      isFavLive,
      onNavigate,
      onToggleFav,
      onChannelSelect,
      modifier = Modifier.fillMaxWidth().aspectRatio(1.12f),
    )
  }
}
