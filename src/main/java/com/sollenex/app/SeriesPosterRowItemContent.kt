/*
 * Renders one row of a poster grid whose series are already split into rows. Each series in the
 * chosen row becomes an equally weighted SeriesBrowsePoster with featured and favourite flags and
 * remembered action objects. The focus action also receives the row index and the shared
 * focusedSeriesRowIndex state. Rows shorter than posterColumns are padded with empty spacers so
 * every poster keeps the same width.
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

internal class SeriesPosterRowItemContent(
    private val items: List<List<IptvSeries>>,
    private val posterColumns: Int,
    private val featuredSeries: IptvSeries?,
    private val favouriteSeriesIds: Set<String>,
    private val focusedSeriesRowIndex: MutableState<Int>,
    private val onFavouriteClicked: (IptvSeries) -> Unit,
    private val onSeriesClicked: (IptvSeries) -> Unit,
    private val restoreSeriesKey: String,
    private val seriesReturnFocusRequester: FocusRequester,
    private val highlightedSeries: MutableState<IptvSeries?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        rowIndex: Int
    ) {
        // rowIndex must lie within items, or this lookup throws.
        val rowSeries = items[rowIndex]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            rowSeries.forEach { series ->
                val isFeatured = featuredSeries?.seriesId == series.seriesId
                val isFavourite = series.seriesId in favouriteSeriesIds
                // rowIndex is a remember key, so a composition reused for another row index builds a new
                // action with the right row.
                val onFocused = remember(series, focusedSeriesRowIndex, rowIndex) {
                    SelectSeriesRowAction(
                        series = series,
                        rowIndex = rowIndex,
                        highlightedSeries = highlightedSeries,
                        focusedSeriesRowIndex = focusedSeriesRowIndex
                    )
                }
                // Rebuilt whenever the favourite callback or the series changes, so the action
                // never holds an outdated callback.
                val onFavouriteClick = remember(onFavouriteClicked, series) {
                    FavouriteSeriesRowAction(onFavouriteClicked, series)
                }
                val onClick = remember(series, onSeriesClicked) {
                    SelectSeriesRowItemAction(series, onSeriesClicked, highlightedSeries)
                }
                // Uses the same matching rule as the single grid cell: a blank key disables the
                // match, and a non-blank seriesId takes priority over the name.
                val seriesReturnModifier = if (
                    restoreSeriesKey.isNotBlank() &&
                    (
                        (series.seriesId.isNotBlank() && series.seriesId == restoreSeriesKey) ||
                            series.name == restoreSeriesKey
                        )
                ) {
                    Modifier.focusRequester(seriesReturnFocusRequester)
                } else {
                    Modifier
                }
                // weight(1f) gives every slot an equal share. With posterColumns 6 and row width
                // W, each slot is (W − 5 × 4dp) / 6 wide, whether it holds a poster or a spacer.
                SeriesBrowsePoster(
                    series = series,
                    isFeatured = isFeatured,
                    isFavourite = isFavourite,
                    onFocused = onFocused,
                    onFavouriteClick = onFavouriteClick,
                    onClick = onClick,
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(2f / 3.125f)
                        .then(seriesReturnModifier)
                )
            }
            // A row holding 4 of 6 columns gets 2 spacers. If a row holds more series than
            // posterColumns, the count is negative, repeat runs zero times, and the posters share
            // the width.
            repeat(posterColumns - rowSeries.size) {
                // The spacer uses the poster's aspect ratio, so a padded row stays exactly as tall
                // as a full one.
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                        .aspectRatio(2f / 3.125f)
                )
            }
        }
    }
}
