/*
 * Renders one row of the movie grid inside a lazy list, taking that row's movies from the
 * pre-grouped items by index. Each poster's selected and favourite flags come from the featured
 * movie and the id set. Its callbacks are remembered objects that write into the shared
 * highlightedMovie and focusedMovieRowIndex state. The poster matching restoreMovieKey is bound to
 * the return focus requester, so focus can be moved back to it once it is composed.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

// One row of the movie poster grid; empty columns are filled with spacers.
internal class MoviesScreenRowContent(
    private val items: List<List<IptvMovie>>,
    private val posterColumns: Int,
    private val featuredMovie: IptvMovie?,
    private val favouriteMovieIds: Set<String>,
    private val focusedMovieRowIndex: MutableState<Int>,
    private val onFavouriteClicked: (IptvMovie) -> Unit,
    private val onMovieClicked: (IptvMovie) -> Unit,
    private val restoreMovieKey: String,
    private val movieReturnFocusRequester: FocusRequester,
    private val highlightedMovie: MutableState<IptvMovie?>,
) {
    /**
     * rowIndex indexes items directly, so it must lie within items' bounds.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        rowIndex: Int,
    ) {
        val rowMovies = items[rowIndex]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            rowMovies.forEach { movie ->
                val selected = featuredMovie?.let {
                    // Both streamId and url must match, and a null featured movie yields false
                    // through the == true check.
                    it.streamId == movie.streamId && it.url == movie.url
                } == true
                // Favourite state is decided by streamId alone, not url.
                val isFavourite = movie.streamId in favouriteMovieIds
                // Callbacks are keyed in remember, so new handler objects are built only when the
                // movie, the callback or the row index changes.
                MovieBrowsePoster(
                    movie = movie,
                    isFocused = selected,
                    isFavourite = isFavourite,
                    onFocus = remember(movie, focusedMovieRowIndex, rowIndex) { MovieRowFocused(movie, rowIndex, highlightedMovie, focusedMovieRowIndex) },
                    onFavouriteToggle = remember(onFavouriteClicked, movie) { MovieRowFavouriteToggled(onFavouriteClicked, movie) },
                    onClick = remember(movie, onMovieClicked) { MovieClicked(movie, onMovieClicked, highlightedMovie) },
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(0.64f)
                        .then(
                            if (
                                restoreMovieKey.isNotBlank() &&
                                ((movie.streamId.isNotBlank() && movie.streamId == restoreMovieKey) ||
                                    movie.url == restoreMovieKey)
                            ) {
                                // A blank restoreMovieKey never attaches the requester; otherwise
                                // a non-blank streamId or the url must equal the key.
                                Modifier.focusRequester(movieReturnFocusRequester)
                            } else {
                                Modifier
                            },
                        ),
                )
            }
            // With 5 columns and 3 movies, 2 spacers are added; a negative count makes repeat run
            // zero times.
            repeat(posterColumns - rowMovies.size) {
                // The same weight and aspect ratio as a poster keep a short last row's posters as
                // wide as in a full row.
                Spacer(modifier = Modifier.weight(1f).aspectRatio(0.64f))
            }
        }
    }
}
