package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember

/**
 * Builds one favourite movie tile per list position; index must be a valid position in items.
 */
private class FavouriteMovieItemContent(
    private val items: List<IptvMovie>,
    private val onMovieFavouriteClicked: (IptvMovie) -> Unit,
    private val onMovieClicked: (IptvMovie) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        val movie = items[index]
        FavouriteMovieTile(
            movie = movie,
            onFavouriteClick = remember(onMovieFavouriteClicked, movie) {
                MovieFavouriteToggle(
                    onMovieFavouriteClicked,
                    movie
                )
            },
            onOpen = remember(onMovieClicked, movie) { MovieOpen(onMovieClicked, movie) }
        )
    }
}
