/*
 * Renders one movie poster in a lazy grid, looked up by index, from the list, favourites,
 * callbacks and shared highlighted-movie state given at construction. Each call reads
 * items[index], works out the focus and favourite flags, and hands remembered action objects to
 * MovieBrowsePoster. The open action writes the movie into highlightedMovie before calling
 * onMovieClicked. The poster that matches restoreMovieKey also carries movieReturnFocusRequester,
 * so focus can be sent back to that poster.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class IndexedMovieGridItem(
    private val items: List<IptvMovie>,
    private val featuredMovie: IptvMovie?,
    private val favouriteMovieIds: Set<String>,
    private val onFavouriteClicked: (IptvMovie) -> Unit,
    private val onMovieClicked: (IptvMovie) -> Unit,
    private val restoreMovieKey: String,
    private val movieReturnFocusRequester: FocusRequester,
    private val highlightedMovie: MutableState<IptvMovie?>
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
                                val movie = items[index]
                                // A poster counts as focused only when featuredMovie is non-null
                                // and matches on both streamId and url. A null featuredMovie makes
                                // both comparisons false.
                                val isFocused = featuredMovie?.streamId == movie.streamId && featuredMovie?.url == movie.url
                                val isFavourite = movie.streamId in favouriteMovieIds
                                // The remember calls are keyed on the movie and the callback, so
                                // recompositions reuse the same action objects until those inputs
                                // change.
                                MovieBrowsePoster(
                                    movie = movie,
                                    isFocused = isFocused,
                                    isFavourite = isFavourite,
                                    onFocus = remember(movie) { MovieHighlightSelected(movie, highlightedMovie) },
                                    onFavouriteToggle = remember(onFavouriteClicked, movie) { MovieFavouriteAction(onFavouriteClicked, movie) },
                                    onClick = remember(movie, onMovieClicked) { MovieOpenAction(movie, onMovieClicked, highlightedMovie) },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .aspectRatio(0.64f)
                                        .then(
                                            if (restoreMovieKey.isNotBlank() && ((movie.streamId.isNotBlank() && movie.streamId == restoreMovieKey) || movie.url == restoreMovieKey)) {
                                                // For example, restoreMovieKey "42" matches a movie
                                                // whose streamId or url is "42". A blank key matches
                                                // nothing, so no poster gets the requester.
                                                Modifier.focusRequester(movieReturnFocusRequester)
                                            } else {
                                                // Every other poster adds an empty Modifier, which
                                                // leaves the modifier chain as it was.
                                                Modifier
                                            }
                                        )
                                )
    
    }
}
