/*
 * Adapts a span function that takes an index and a series into a grid span callback.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

@Suppress("DEPRECATION")
private class SeriesPosterSpan(
    private val span: LazyGridItemSpanScope.(Int, IptvSeries) -> GridItemSpan,
    private val items: List<IptvSeries>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        val series = items[index]
        // The grid scope is passed as the receiver of span, followed by the index and the series
        // read from items at that index.
        return span(scope, index, series)
    }
}
