/*
 * Looks up the item at an index and returns key computed from the item alone.
 */
package com.sollenex.app

class ItemKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
