/*
 * Looks up the item at an index and returns the content type that the given function assigns to
 * it.
 */
package com.sollenex.app

internal class TvGuideItemContentTypes<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
