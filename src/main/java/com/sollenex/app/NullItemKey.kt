/*
 * Key function that ignores its item and returns null for every item.
 */
package com.sollenex.app

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
