/*
 * Returns null for every index, after indexing items, which throws for out-of-range indices.
 */
package com.sollenex.app

class SeriesItemsIndexedContentType(
    private val items: List<IptvSeries>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
