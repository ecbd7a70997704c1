/*
 * Draws one favourite series row for a lazy list. The index picks a series from items, and each
 * click callback is wrapped in a remembered action object bound to that series. All of it is then
 * passed to FavouriteSeriesTile, and an index past the end of items throws.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SeriesItemContent(
    val items: List<IptvSeries>,
    val onSeriesFavouriteClicked: (IptvSeries) -> Unit,
    val onSeriesClicked: (IptvSeries) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val series = items[index]
        // A new callback or series rebuilds an action; otherwise the remembered one is reused.
        val onFavouriteClick = remember(onSeriesFavouriteClicked, series) { FavouritesScreen3SeriesFavouriteAction(onSeriesFavouriteClicked, series) }
        val onClick = remember(onSeriesClicked, series) { FavouritesScreen3SeriesClick(onSeriesClicked, series) }
        FavouriteSeriesTile(series, onFavouriteClick, onClick)
    }
}
