/*
 * Maps a list index to the content type contentTypeOf gives that item.
 */
package com.sollenex.app

class ItemContentTypeLambda(
    private val contentTypeOf: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentTypeOf(items[index])
}
