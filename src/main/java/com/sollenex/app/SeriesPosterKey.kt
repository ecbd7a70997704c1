/*
 * Looks up the series at an index and passes both the index and the series to the key function.
 */
package com.sollenex.app

private class SeriesPosterKey(
    private val key: (Int, IptvSeries) -> Any,
    private val items: List<IptvSeries>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val series = items[index]
        return key(index, series)
    }
}
