/*
 * Turns a list index into the key that the given function derives from that item.
 */
package com.sollenex.app

internal class TvGuideItemKeys<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
