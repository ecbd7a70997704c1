/*
 * Renders the favourite movie at a lazy-list index as a FavouriteMovieTile with favourite and open
 * actions.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FavouriteMovieItemContent(
    private val items: List<IptvMovie>,
    private val onMovieFavouriteClicked: (IptvMovie) -> Unit,
    private val onMovieClicked: (IptvMovie) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index out of range throws.
        val movie = items[index]
        FavouriteMovieTile(
            movie = movie,
            onFavouriteClick = remember(onMovieFavouriteClicked, movie) {
                FavouritesScreen1MovieFavouriteAction(
                    onMovieFavouriteClicked,
                    movie
                )
            },
            onOpen = remember(onMovieClicked, movie) { FavouritesScreen1MovieClick(onMovieClicked, movie) }
        )
    }
}
