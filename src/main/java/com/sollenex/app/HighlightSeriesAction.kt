/*
 * Writes one series into a shared Compose state when invoked, so anything reading that state
 * recomposes with it.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class HighlightSeriesAction(
    private val series: IptvSeries,
    private val highlightedSeries: MutableState<IptvSeries?>
) : () -> Unit {
    override fun invoke() {
        highlightedSeries.value = series
    }
}
