/*
 * Adapts an index-and-item key function to take only the list index.
 */
package com.sollenex.app

class ItemsIndexedKeyed(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
