/*
 * A function object that ignores its argument and always returns null.
 */
package com.sollenex.app

object ItemsNoKey : (Any?) -> Nothing? {
    override operator fun invoke(p1: Any?): Nothing? = null
}
