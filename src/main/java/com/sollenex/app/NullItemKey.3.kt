package com.sollenex.app

/**
 * Maps every item to null, so no item gets a distinct key of its own.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
