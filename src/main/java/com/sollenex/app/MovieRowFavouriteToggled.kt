/*
 * Row-level callback bound to one movie that forwards it to the favourite handler.
 */
package com.sollenex.app

internal class MovieRowFavouriteToggled(
    private val onFavouriteClicked: (IptvMovie) -> Unit,
    private val movie: IptvMovie,
) : () -> Unit {

    override fun invoke() {
        this.onFavouriteClicked(this.movie)
    }
}
