/*
 * Builds the grid key for an index by passing the index and its movie to key.
 */
package com.sollenex.app

class MoviesItemsIndexedKey(
    private val key: (Int, IptvMovie) -> Any,
    private val items: List<IptvMovie>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
