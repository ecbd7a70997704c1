package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember

/**
 * Builds one favourite series tile per list position; index must be a valid position in items.
 */
private class FavouriteSeriesItemContent(
    private val items: List<IptvSeries>,
    private val onSeriesFavouriteClicked: (IptvSeries) -> Unit,
    private val onSeriesClicked: (IptvSeries) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        val series = items[index]
        FavouriteSeriesTile(
            series = series,
            onFavouriteClick = remember(onSeriesFavouriteClicked, series) {
                SeriesFavouriteToggle(
                    onSeriesFavouriteClicked,
                    series
                )
            },
            onOpen = remember(onSeriesClicked, series) { SeriesOpen(onSeriesClicked, series) }
        )
    }
}
