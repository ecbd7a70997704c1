/*
 * Callback that makes one fixed movie the highlighted movie in shared state, with no other side
 * effect.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class MovieHighlightSelected(
    private val movie: IptvMovie,
    private val highlightedMovie: MutableState<IptvMovie?>,
) : () -> Unit {

    override fun invoke() {
        setHighlightedMovie(highlightedMovie = this.highlightedMovie, movie = this.movie)
    }
}
