/*
 * Renders one lazy-grid cell for a movie: the index picks the movie from items, and the favourite
 * flag is true when its streamId is in favouriteMovieIds.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class MoviesItemsIndexedItem(
    private val items: List<IptvMovie>,
    private val favouriteMovieIds: Set<String>,
    private val onFavouriteClicked: (IptvMovie) -> Unit,
    private val onMovieClicked: (IptvMovie) -> Unit,
) : @Composable (androidx.compose.foundation.lazy.grid.LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        val movie = items[index]
        // The second argument is always false and the fourth an empty lambda; the fifth and sixth
        // call the handlers with this cell's movie; each poster is full width and 170dp high.
        MovieBrowsePoster(
            movie = movie,
            false,
            movie.streamId in favouriteMovieIds,
            {},
            { onFavouriteClicked(movie) },
            { onMovieClicked(movie) },
            modifier = Modifier
                .fillMaxWidth()
                .height(170.dp),
        )
    }
}
