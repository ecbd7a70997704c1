package com.sollenex.app

/**
 * Returns null for every item, whatever is passed in.
 */
object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
