/*
 * Adapts a per-movie content-type selector to the index lookup a lazy list uses.
 */
package com.sollenex.app

internal class FavouriteMovieContentTypeLookup(
    private val contentType: Function1<IptvMovie, Any?>,
    private val items: List<IptvMovie>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
