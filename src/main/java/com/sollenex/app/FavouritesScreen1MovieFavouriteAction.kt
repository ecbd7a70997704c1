/*
 * A no-argument callback that hands its captured movie to onMovieFavouriteClicked each time it
 * runs.
 */
package com.sollenex.app

import kotlin.Unit

internal class FavouritesScreen1MovieFavouriteAction(
    private val onMovieFavouriteClicked: (IptvMovie) -> Unit,
    private val movie: IptvMovie
) : () -> Unit {
    override fun invoke() {
        onMovieFavouriteClicked(movie)
    }
}
