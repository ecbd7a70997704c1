/*
 * Renders one lazy-grid cell for a series: the index picks the series from items, and the
 * favourite flag is true when its seriesId is in favouriteSeriesIds.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SeriesItemsIndexedItem(
    private val items: List<IptvSeries>,
    private val favouriteSeriesIds: Set<String>,
    private val onFavouriteClicked: (IptvSeries) -> Unit,
    private val onSeriesClicked: (IptvSeries) -> Unit,
) : @Composable (androidx.compose.foundation.lazy.grid.LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        val series = items[index]
        // The second argument is always false and the fourth an empty lambda; the fifth and sixth
        // call the handlers with this cell's series; each poster is full width and 170dp high.
        SeriesBrowsePoster(
            series = series,
            false,
            series.seriesId in favouriteSeriesIds,
            {},
            { onFavouriteClicked(series) },
            { onSeriesClicked(series) },
            modifier = Modifier
                .fillMaxWidth()
                .height(170.dp),
        )
    }
}
