/*
 * Maps a list index to a key built from both the index and its item.
 */
package com.sollenex.app

internal class TvGuideIndexedItemKeys<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
