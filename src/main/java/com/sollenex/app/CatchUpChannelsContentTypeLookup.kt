/*
 * Turns a content-type function that takes a category into one that takes an index, by reading
 * items[i] first.
 */
package com.sollenex.app

class CatchUpChannelsContentTypeLookup(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
