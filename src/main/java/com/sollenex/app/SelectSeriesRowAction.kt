/*
 * Highlights a series and moves the shared row-focus index to the row that holds it.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class SelectSeriesRowAction(
    private val series: IptvSeries,
    private val rowIndex: Int,
    private val highlightedSeries: MutableState<IptvSeries?>,
    private val focusedSeriesRowIndex: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        highlightedSeries.value = series

        // The guard skips the write when the index already matches; for example, with rowIndex 2
        // and state 2, nothing is written.
        if (focusedSeriesRowIndex.value != rowIndex) {
            focusedSeriesRowIndex.value = rowIndex
        }
    }
}
