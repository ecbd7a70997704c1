/*
 * Gives the key for an index by applying key to the item stored at that index.
 */
package com.sollenex.app

internal class FavouriteKeyAt(
    @JvmField
    val key: (@UnsafeVariance Any?) -> Any,
    @JvmField
    val items: List<@UnsafeVariance Any>,
) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
