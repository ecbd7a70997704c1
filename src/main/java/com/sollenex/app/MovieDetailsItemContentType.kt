/*
 * Adapts a per-member content-type function to the index-based form lazy lists take.
 */
package com.sollenex.app

internal class MovieDetailsItemContentType(
    private val contentType: (MovieCastMember) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(this.items[index] as MovieCastMember)
}
