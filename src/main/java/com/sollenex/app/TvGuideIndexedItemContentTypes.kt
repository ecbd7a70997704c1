/*
 * Gives a null content type for every index, after first reading items[index].
 */
package com.sollenex.app

internal class TvGuideIndexedItemContentTypes<T>(private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
