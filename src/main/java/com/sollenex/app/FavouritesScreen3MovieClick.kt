/*
 * A no-argument callback that forwards its captured movie to onMovieClicked when invoked.
 */
package com.sollenex.app

import kotlin.Unit

internal class FavouritesScreen3MovieClick(
    private val onMovieClicked: (IptvMovie) -> Unit,
    private val movie: IptvMovie
) : () -> Unit {
    override fun invoke() {
        onMovieClicked(movie)
    }
}
