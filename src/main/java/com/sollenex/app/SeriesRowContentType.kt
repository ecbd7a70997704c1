/*
 * Gives every row of a lazy list the same content type, so poster rows can reuse one another's
 * compositions.
 */
package com.sollenex.app

internal class SeriesRowContentType(
    private val items: List<List<IptvSeries>>
) : (Int) -> Any {
    override fun invoke(
        rowIndex: Int
    ): Any {
        // The result is discarded, and only the bounds check matters: an out-of-range rowIndex
        // throws here.
        items[rowIndex]
        return "series_poster_row"
    }
}
