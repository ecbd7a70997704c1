/*
 * Click action that stores the movie in highlightedMovie first, so the shared state is already set
 * when onMovieClicked runs.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class MovieOpenAction(
    private val movie: IptvMovie,
    private val onMovieClicked: (IptvMovie) -> Unit,
    private val highlightedMovie: MutableState<IptvMovie?>
) : () -> Unit {
    override fun invoke() {
        highlightedMovie.value = movie
        onMovieClicked(movie)
    }
}
