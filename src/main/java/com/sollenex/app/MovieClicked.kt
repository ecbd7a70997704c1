/*
 * Click handler for one movie that sets the shared highlight before passing the movie to the
 * caller's click callback.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class MovieClicked(
    private val movie: IptvMovie,
    private val onMovieClicked: (IptvMovie) -> Unit,
    private val highlightedMovie: MutableState<IptvMovie?>,
) : () -> Unit {

    override fun invoke() {
        setHighlightedMovie(highlightedMovie = this.highlightedMovie, movie = this.movie)
        this.onMovieClicked(this.movie)
    }
}
