/*
 * Turns an item-based key function into an index-based one over the list.
 */
package com.sollenex.app

private class ItemKeyProvider(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
