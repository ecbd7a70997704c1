/*
 * Gives every index the same content type, "movie_poster", so all posters share one type.
 */
package com.sollenex.app

class IndexedPosterType(
    private val items: List<IptvMovie>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val movie = items[index]
        return "movie_poster"
    }
}
