/*
 * Draws one category entry of a TV rail list, looked up by index. The selected flag comes from
 * selectedCategory. The focused flag comes from the shared focusedMovieCategoryRailItem state,
 * which MovieCategoryFocusChanged updates. Clicks go through MovieCategorySelected, which is built
 * with the movies, the favourites and the highlightedMovie state.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class MoviesCategoryItem(
    private val items: List<String>,
    private val selectedCategory: String,
    private val displayCategoryCounts: Map<String, Int>,
    private val onCategorySelected: (String) -> Unit,
    private val movies: List<IptvMovie>,
    private val favouriteMovieIds: Set<String>,
    private val focusedMovieCategoryRailItem: MutableState<String?>,
    private val highlightedMovie: MutableState<IptvMovie?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
                        val category = items[index]
                        // While no rail item holds focus (null), the selected category is shown as
                        // focused; otherwise only the focused category is. For example, with
                        // "Drama" selected and focus on "Comedy", only Comedy is drawn focused.
                        val isFocused = if (focusedMovieCategoryRailItem.value == null) category == selectedCategory else focusedMovieCategoryRailItem.value == category
                        // A category missing from displayCategoryCounts shows a count of 0.
                        MovieCategoryRailItem(
                            category = category,
                            count = displayCategoryCounts[category] ?: 0,
                            selected = category == selectedCategory,
                            onClick = remember(onCategorySelected, category, movies, favouriteMovieIds) {
                                // The click action is rebuilt whenever the callback, category,
                                // movies or favourites change.
                                MovieCategorySelected(onCategorySelected, category, movies, favouriteMovieIds, highlightedMovie)
                            },
                            tvRail = true,
                            focused = isFocused,
                            onFocusChanged = remember(category) { MovieCategoryFocusChanged(category, focusedMovieCategoryRailItem) }
                        )
    
    }
}
