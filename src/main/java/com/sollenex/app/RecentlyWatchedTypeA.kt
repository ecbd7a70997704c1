/*
 * Maps a list index to its element's content type, possibly null.
 */
package com.sollenex.app

class RecentlyWatchedTypeA(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
