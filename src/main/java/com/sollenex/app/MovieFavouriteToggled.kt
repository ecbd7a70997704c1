/*
 * Callback bound to one movie that forwards it to the favourite-click handler.
 */
package com.sollenex.app

internal class MovieFavouriteToggled(
    private val onFavouriteClicked: (IptvMovie) -> Unit,
    private val movie: IptvMovie,
) : () -> Unit {

    override fun invoke() {
        this.onFavouriteClicked(this.movie)
    }
}
