/*
 * Binds one series to a favourite callback and forwards that series each time the action runs.
 */
package com.sollenex.app

internal class FavouriteSeriesAction(
    private val onFavouriteClicked: (IptvSeries) -> Unit,
    private val series: IptvSeries
) : () -> Unit {
    override fun invoke() {
        onFavouriteClicked(series)
    }
}
