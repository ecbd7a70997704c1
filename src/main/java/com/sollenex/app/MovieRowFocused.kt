/*
 * Focus handler for a movie in a given row: highlights that movie and records the row as the
 * focused row index.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class MovieRowFocused(
    private val movie: IptvMovie,
    private val rowIndex: Int,
    private val highlightedMovie: MutableState<IptvMovie?>,
    private val focusedMovieRowIndex: MutableState<Int>,
) : () -> Unit {

    override fun invoke() {
        setHighlightedMovie(highlightedMovie = this.highlightedMovie, movie = this.movie)
        // Writes only when the row differs, avoiding a redundant state write.
        if (getFocusedMovieRowIndex(this.focusedMovieRowIndex) != this.rowIndex) {
            setFocusedMovieRowIndex(focusedMovieRowIndex = this.focusedMovieRowIndex, rowIndex = this.rowIndex)
        }
    }
}
