/*
 * Binds one channel to a favourite callback, so invoking it reports that channel.
 */
package com.sollenex.app

private class FavouriteClickAction(
    private val onFavouriteClicked: (IptvChannel) -> Unit,
    private val channel: IptvChannel,
) : () -> Unit {
    override fun invoke() {
        onFavouriteClicked(channel)
    }
}
