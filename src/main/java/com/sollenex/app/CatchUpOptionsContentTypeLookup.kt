/*
 * Turns a content-type function that takes a programme into one that takes an index, by reading
 * items[i] first.
 */
package com.sollenex.app

class CatchUpOptionsContentTypeLookup(
    private val contentType: (EpgProgram) -> Any?,
    private val items: List<EpgProgram>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
