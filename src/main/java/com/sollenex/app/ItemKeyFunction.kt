/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.sollenex.app

private class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
