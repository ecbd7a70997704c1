/*
 * Returns the same content type, "movie_poster_row", for every row index.
 */
package com.sollenex.app

class IndexedRowType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {

        val rowItems = items[index] as List<*>
        return "movie_poster_row"
    }
}
