/*
 * Turns a key function that takes a programme into one that takes an index, through items[i].
 */
package com.sollenex.app

class CatchUpOptionsKeyLookup(
    private val key: (EpgProgram) -> Any,
    private val items: List<EpgProgram>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
