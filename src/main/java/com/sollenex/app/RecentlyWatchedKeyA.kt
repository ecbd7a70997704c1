/*
 * Maps a lazy list index to the key of that list element.
 */
package com.sollenex.app

class RecentlyWatchedKeyA(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
