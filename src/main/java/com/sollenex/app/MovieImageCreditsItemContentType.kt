/*
 * Content-type lookup that reads the item at the index but always returns null.
 */
package com.sollenex.app

internal class MovieImageCreditsItemContentType(
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        this.items[index]
        return null
    }
}
