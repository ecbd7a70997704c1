/*
 * Gives every series poster the same content type, whatever the index.
 */
package com.sollenex.app

internal class SeriesPosterContentType(
    private val items: List<IptvSeries>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val series = items[index]
        return "series_poster"
    }
}
