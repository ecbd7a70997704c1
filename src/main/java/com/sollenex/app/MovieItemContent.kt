/*
 * Draws one favourite movie row for a lazy list. The index selects a movie from items, and both
 * click callbacks become remembered action objects bound to that movie. These are passed to
 * FavouriteMovieTile, and an index outside items throws.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MovieItemContent(
    val items: List<IptvMovie>,
    val onMovieFavouriteClicked: (IptvMovie) -> Unit,
    val onMovieClicked: (IptvMovie) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        // A new callback or movie rebuilds an action; otherwise the remembered one is reused.
        val onFavouriteClick = remember(onMovieFavouriteClicked, movie) { FavouritesScreen3MovieFavouriteAction(onMovieFavouriteClicked, movie) }
        val onClick = remember(onMovieClicked, movie) { FavouritesScreen3MovieClick(onMovieClicked, movie) }
        FavouriteMovieTile(movie, onFavouriteClick, onClick)
    }
}
