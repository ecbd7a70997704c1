/*
 * Key function that returns null for every item, ignoring its argument.
 */
package com.sollenex.app

object ItemsNullKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
