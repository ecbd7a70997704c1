/*
 * Turns an index into a content type by handing the item at that index to contentType.
 */
package com.sollenex.app

internal class FavouriteContentTypeAt(
    @JvmField
    val contentType: (@UnsafeVariance Any?) -> Any?,
    @JvmField
    val items: List<@UnsafeVariance Any>,
) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
