/*
 * A no-argument callback that hands its captured channel to onLiveFavouriteClicked each time it
 * runs.
 */
package com.sollenex.app

import kotlin.Unit

internal class FavouritesScreen3LiveFavouriteAction(
    private val onLiveFavouriteClicked: (IptvChannel) -> Unit,
    private val channel: IptvChannel
) : () -> Unit {
    override fun invoke() {
        onLiveFavouriteClicked(channel)
    }
}
