/*
 * Turns a key function of index and item into a key lookup that takes only the index.
 */
package com.sollenex.app

class ProviderItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
