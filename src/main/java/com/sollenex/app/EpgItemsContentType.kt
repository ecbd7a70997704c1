/*
 * Maps a list index to its content type by applying contentType to that item.
 */
package com.sollenex.app

internal class EpgItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
