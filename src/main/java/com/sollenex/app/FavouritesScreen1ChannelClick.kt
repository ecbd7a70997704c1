/*
 * A no-argument callback that forwards its captured channel to onChannelClicked when invoked.
 */
package com.sollenex.app

import kotlin.Unit

internal class FavouritesScreen1ChannelClick(
    private val onChannelClicked: (IptvChannel) -> Unit,
    private val channel: IptvChannel
) : () -> Unit {
    override fun invoke() {
        onChannelClicked(channel)
    }
}
