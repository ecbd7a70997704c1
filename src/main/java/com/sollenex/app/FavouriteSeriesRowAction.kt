/*
 * Binds a series to a favourite callback as a no-argument action that forwards that series.
 */
package com.sollenex.app

internal class FavouriteSeriesRowAction(
    private val onFavouriteClicked: (IptvSeries) -> Unit,
    private val series: IptvSeries
) : () -> Unit {
    override fun invoke() {
        onFavouriteClicked(series)
    }
}
