/*
 * Renders one poster cell of a series grid. It looks up the series at the given index and compares
 * its seriesId with the featured series and the favourite set. It wraps the focus, favourite and
 * click callbacks in action objects held with remember. It then passes everything to
 * SeriesBrowsePoster, and attaches the return focus requester only to the cell that matches
 * restoreSeriesKey.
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

/**
 * Composable content for one grid cell. The index must lie within items, or the lookup
 * throws.
 */
internal class SeriesGridItemContent(
    private val items: List<IptvSeries>,
    private val featuredSeries: IptvSeries?,
    private val favouriteSeriesIds: Set<String>,
    private val onFavouriteClicked: (IptvSeries) -> Unit,
    private val onSeriesClicked: (IptvSeries) -> Unit,
    private val restoreSeriesKey: String,
    private val seriesReturnFocusRequester: FocusRequester,
    private val highlightedSeries: MutableState<IptvSeries?>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val series = items[index]
        // A null featuredSeries makes the safe call yield null, which never equals the non-null
        // seriesId, so no cell is featured.
        val isFeatured = featuredSeries?.seriesId == series.seriesId
        val isFavourite = series.seriesId in favouriteSeriesIds
        // Keyed on series only, so recompositions for the same series reuse one action object
        // instead of allocating a new one each time.
        val onFocused = remember(series) {
            HighlightSeriesAction(series, highlightedSeries)
        }
        val onFavouriteClick = remember(onFavouriteClicked, series) {
            FavouriteSeriesAction(onFavouriteClicked, series)
        }
        // Keyed on both series and the click callback, so passing a new onSeriesClicked rebuilds
        // the action around it.
        val onClick = remember(series, onSeriesClicked) {
            SelectSeriesAction(series, onSeriesClicked, highlightedSeries)
        }
        // A blank key matches nothing. A non-blank key matches by seriesId only when that id is
        // non-blank, and otherwise by name. For example, key "abc" matches a series with id "abc",
        // or one with id "" and name "abc".
        val seriesReturnModifier = if (
            restoreSeriesKey.isNotBlank() &&
            (
                (series.seriesId.isNotBlank() && series.seriesId == restoreSeriesKey) ||
                    series.name == restoreSeriesKey
                )
        ) {
            Modifier.focusRequester(seriesReturnFocusRequester)
        } else {
            // A bare Modifier adds nothing when chained with then, so non-matching cells keep only
            // the size modifiers.
            Modifier
        }
        // With fillMaxWidth, the ratio 2 / 3.125 = 0.64 makes the height 1.5625 times the width,
        // so a 160dp-wide cell is 250dp tall.
        SeriesBrowsePoster(
            series = series,
            isFeatured = isFeatured,
            isFavourite = isFavourite,
            onFocused = onFocused,
            onFavouriteClick = onFavouriteClick,
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3.125f)
                .then(seriesReturnModifier)
        )
    }
}
