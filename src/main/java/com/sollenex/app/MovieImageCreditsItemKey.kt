/*
 * Key adapter passing both the index and its cast member to the key function.
 */
package com.sollenex.app

internal class MovieImageCreditsItemKey(
    private val key: (Int, MovieCastMember) -> Any,
    private val items: List<*>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return this.key(index, this.items[index] as MovieCastMember)
    }
}
