/*
 * Adapts a per-movie key selector to an index lookup over items.
 */
package com.sollenex.app

private class FavouriteMovieKeyLookup(
    private val key: Function1<IptvMovie, Any?>,
    private val items: List<IptvMovie>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
