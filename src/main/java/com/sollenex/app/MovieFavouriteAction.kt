/*
 * Click handler that passes its bound movie to the favourite callback.
 */
package com.sollenex.app

internal class MovieFavouriteAction(
    private val onFavouriteClicked: (IptvMovie) -> Unit,
    private val movie: IptvMovie
) : () -> Unit {
    override fun invoke() {
        onFavouriteClicked(movie)
    }
}
