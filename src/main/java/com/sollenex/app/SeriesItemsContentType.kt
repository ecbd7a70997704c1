/*
 * Adapts a per-item content-type function into a lookup by index over a list.
 */
package com.sollenex.app

private class SeriesItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
