/*
 * Turns a span function that takes an index and a movie into the grid's scope-and-index form by
 * looking up the movie in items.
 */
package com.sollenex.app

class MoviesItemsIndexedSpan(
    private val span: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope.(Int, IptvMovie) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<IptvMovie>,
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int,
    ): androidx.compose.foundation.lazy.grid.GridItemSpan = scope.span(index, items[index])
}
