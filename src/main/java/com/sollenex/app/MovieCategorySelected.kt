/*
 * Selection handler for a category entry: reports the category upward, then highlights the first
 * movie in it, or clears the highlight when none matches.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class MovieCategorySelected(
    private val onCategorySelected: (String) -> Unit,
    private val category: String,
    private val movies: List<IptvMovie>,
    private val favouriteMovieIds: Set<String>,
    private val highlightedMovie: MutableState<IptvMovie?>,
) : () -> Unit {

    override fun invoke() {
        this.onCategorySelected(this.category)
        // Highlight the first movie that belongs to the newly selected category.
        setHighlightedMovie(highlightedMovie = this.highlightedMovie, movie = this.movies.firstOrNull {
            // Blank groups count as "Uncategorised"; "All" takes the first movie and "Favourites"
            // the first whose streamId is favourited.
            when (this.category) {
                "All" -> true
                "Favourites" -> it.streamId in this.favouriteMovieIds
                else -> it.group.ifBlank { "Uncategorised" } == this.category
            }
        })
    }
}
