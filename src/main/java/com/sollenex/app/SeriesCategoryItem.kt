/*
 * Renders one category rail entry of a lazy list by index, wiring selection, focus and highlight
 * state together. A click selects the category and highlights its first matching series. Focus
 * events keep the shared focused-category state in step with the rail.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SeriesCategoryItem(
    private val items: List<String>,
    private val selectedCategory: String,
    private val displayCategoryCounts: Map<String, Int>,
    private val onCategorySelected: (String) -> Unit,
    private val seriesList: List<IptvSeries>,
    private val favouriteSeriesIds: Set<String>,
    private val focusedSeriesCategoryRailItem: MutableState<String?>,
    private val highlightedSeries: MutableState<IptvSeries?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val category = items[index]
        // While no rail item holds focus (the state is null), the selected category is drawn as
        // focused; otherwise only the category named in the state is. For example, with a null
        // state and "Drama" selected, the Drama item is focused.
        val focused = focusedSeriesCategoryRailItem.value == null &&
            category == selectedCategory ||
            focusedSeriesCategoryRailItem.value == category
        // A category missing from displayCategoryCounts shows a count of 0.
        MovieCategoryRailItem(
            category = category,
            count = displayCategoryCounts[category] ?: 0,
            selected = category == selectedCategory,
            onClick = {
                onCategorySelected(category)
                // Highlight the first series that belongs to the chosen category
                highlightedSeries.value = seriesList.firstOrNull { series ->
                    when {
                        // "All" matches every series and "Favourites" matches by seriesId; other
                        // categories compare the series group, with blank groups treated as
                        // "Uncategorised". If nothing matches, the highlight becomes null.
                        category == "All" -> true
                        category == "Favourites" -> favouriteSeriesIds.contains(series.seriesId)
                        else -> (series.group.ifBlank { "Uncategorised" }) == category
                    }
                }
            },
            tvRail = true,
            focused = focused,
            onFocusChanged = { isFocused ->
                if (isFocused) {
                    focusedSeriesCategoryRailItem.value = category
                } else if (focusedSeriesCategoryRailItem.value == category) {
                    // Clearing only while this item still owns the state stops a late blur from
                    // wiping focus that another item has just claimed.
                    focusedSeriesCategoryRailItem.value = null
                }
            }
        )
    }
}
