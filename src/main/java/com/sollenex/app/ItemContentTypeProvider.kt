/*
 * Turns an item-based content-type function into an index-based one over the list.
 */
package com.sollenex.app

private class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
