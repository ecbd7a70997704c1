/*
 * Binds one channel to a click callback, so invoking it reports that channel.
 */
package com.sollenex.app

internal class ChannelClickAction(
    private val onChannelClicked: (IptvChannel) -> Unit,
    private val channel: IptvChannel
) : () -> Unit {
    override fun invoke() {
        onChannelClicked(channel)
    }
}
