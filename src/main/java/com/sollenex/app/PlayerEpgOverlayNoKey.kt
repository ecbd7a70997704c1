/*
 * A key function that returns null for any item given.
 */
package com.sollenex.app

object PlayerEpgOverlayNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
