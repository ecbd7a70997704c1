/*
 * Adapts a per-series key selector to an index lookup over items.
 */
package com.sollenex.app

private class FavouriteSeriesKeyLookup(
    private val key: Function1<IptvSeries, Any?>,
    private val items: List<IptvSeries>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
