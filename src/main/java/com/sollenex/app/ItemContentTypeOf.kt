/*
 * Looks up the item at an index and returns contentType of that item.
 */
package com.sollenex.app

class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
