/*
 * Function object that ignores its argument and always returns null.
 */
package com.sollenex.app

internal object MovieDetailsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
