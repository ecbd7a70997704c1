/*
 * Builds the grid key for an index by passing the index and its series to key.
 */
package com.sollenex.app

class SeriesItemsIndexedKey(
    private val key: (Int, IptvSeries) -> Any,
    private val items: List<IptvSeries>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
