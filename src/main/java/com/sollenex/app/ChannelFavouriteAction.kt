/*
 * Click handler that passes its bound channel to the favourite callback.
 */
package com.sollenex.app

internal class ChannelFavouriteAction(
    private val onFavouriteClicked: (IptvChannel) -> Unit,
    private val channel: IptvChannel
) : () -> Unit {
    override fun invoke() {
        onFavouriteClicked(channel)
    }
}
