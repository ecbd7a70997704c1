/*
 * Returns null for every index, after indexing items, which throws for out-of-range indices.
 */
package com.sollenex.app

class MoviesItemsIndexedContentType(
    private val items: List<IptvMovie>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
