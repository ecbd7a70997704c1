/*
 * Adapts a two-argument key function into the one-argument key lambda a lazy list takes, passing
 * each row's index and series.
 */
package com.sollenex.app

internal class SeriesRowKey(
    private val key: (Int, List<IptvSeries>) -> Any,
    private val items: List<List<IptvSeries>>
) : (Int) -> Any {
    override fun invoke(
        rowIndex: Int
    ): Any {
        // An index outside items throws before the key function runs.
        return key(rowIndex, items[rowIndex])
    }
}
