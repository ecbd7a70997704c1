/*
 * Adapts a per-series content-type selector to the index lookup a lazy list uses.
 */
package com.sollenex.app

internal class FavouriteSeriesContentTypeLookup(
    private val contentType: Function1<IptvSeries, Any?>,
    private val items: List<IptvSeries>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
