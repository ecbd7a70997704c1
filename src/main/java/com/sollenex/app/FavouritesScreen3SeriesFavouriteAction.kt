/*
 * A no-argument callback that hands its captured series to onSeriesFavouriteClicked each time it
 * runs.
 */
package com.sollenex.app

import kotlin.Unit

internal class FavouritesScreen3SeriesFavouriteAction(
    private val onSeriesFavouriteClicked: (IptvSeries) -> Unit,
    private val series: IptvSeries
) : () -> Unit {
    override fun invoke() {
        onSeriesFavouriteClicked(series)
    }
}
