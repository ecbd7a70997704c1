/*
 * Function that ignores its argument and always returns null.
 */
package com.sollenex.app

object RecentlyWatchedNoKeyC : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null

}
