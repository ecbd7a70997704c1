package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class ChannelSelectAction(
    private val channel: IptvChannel,
    private val onChannelClicked: (IptvChannel) -> Unit,
    private val highlightedChannel: MutableState<IptvChannel?>,
) : () -> Unit {
    override fun invoke() {
        // Highlight first, so the clicked channel is already highlighted when the callback runs.
        setHighlightedChannel(highlightedChannel, channel)
        onChannelClicked(channel)
    }
}
