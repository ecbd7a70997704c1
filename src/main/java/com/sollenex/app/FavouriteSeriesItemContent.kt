/*
 * Renders the favourite series at a lazy-list index as a FavouriteSeriesTile with favourite and
 * open actions.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FavouriteSeriesItemContent(
    private val items: List<IptvSeries>,
    private val onSeriesFavouriteClicked: (IptvSeries) -> Unit,
    private val onSeriesClicked: (IptvSeries) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index out of range throws.
        val series = items[index]
        FavouriteSeriesTile(
            series = series,
            onFavouriteClick = remember(onSeriesFavouriteClicked, series) {
                FavouritesScreen1SeriesFavouriteAction(
                    onSeriesFavouriteClicked,
                    series
                )
            },
            onOpen = remember(onSeriesClicked, series) { FavouritesScreen1SeriesClick(onSeriesClicked, series) }
        )
    }
}
