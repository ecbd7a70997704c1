/*
 * Turns a key function that takes an index and its item into a lookup by index alone.
 */
package com.sollenex.app

class IndexedMovieKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
