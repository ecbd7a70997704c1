/*
 * Highlights a series and then reports it through the click callback, so the highlight is already
 * set when the callback runs.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class SelectSeriesAction(
    private val series: IptvSeries,
    private val onSeriesClicked: (IptvSeries) -> Unit,
    private val highlightedSeries: MutableState<IptvSeries?>
) : () -> Unit {
    override fun invoke() {
        highlightedSeries.value = series
        onSeriesClicked(series)
    }
}
