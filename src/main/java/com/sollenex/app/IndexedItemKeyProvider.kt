/*
 * Turns a key function taking index and item into one taking only an index.
 */
package com.sollenex.app

private class IndexedItemKeyProvider(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
