/*
 * Adapts a per-member key function to an index lookup, casting each item.
 */
package com.sollenex.app

internal class MovieDetailsItemKey(
    private val key: (MovieCastMember) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(this.items[index] as MovieCastMember)
}
