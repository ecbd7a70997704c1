/*
 * Maps a list index to the key keyOf returns for that item.
 */
package com.sollenex.app

class ItemKeyLambda(
    private val keyOf: (Any?) -> Any,
    private val items: List<*>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = keyOf(items[index])
}
