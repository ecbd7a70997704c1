/*
 * A no-argument callback that forwards its captured series to onSeriesClicked when invoked.
 */
package com.sollenex.app

import kotlin.Unit

internal class FavouritesScreen3SeriesClick(
    private val onSeriesClicked: (IptvSeries) -> Unit,
    private val series: IptvSeries
) : () -> Unit {
    override fun invoke() {
        onSeriesClicked(series)
    }
}
