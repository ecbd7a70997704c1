/*
 * Sets the highlighted series before calling the click callback with it, so the callback sees the
 * new highlight.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class SelectSeriesRowItemAction(
    private val series: IptvSeries,
    private val onSeriesClicked: (IptvSeries) -> Unit,
    private val highlightedSeries: MutableState<IptvSeries?>
) : () -> Unit {
    override fun invoke() {
        highlightedSeries.value = series
        onSeriesClicked(series)
    }
}
