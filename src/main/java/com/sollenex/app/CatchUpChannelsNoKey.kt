/*
 * Key function that returns null for any item it is given.
 */
package com.sollenex.app

object CatchUpChannelsNoKey : (Any) -> Any? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any): Any? = null
}
