/*
 * Key function that returns null for every item.
 */
package com.sollenex.app

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
