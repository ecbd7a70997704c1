/*
 * Turns a key function that takes a category into one that takes an index, through items[i].
 */
package com.sollenex.app

class CatchUpChannelsKeyLookup(
    private val key: (String) -> Any,
    private val items: List<String>
): (Int) -> Any {

    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
