/*
 * A function that ignores its argument and returns null for every item.
 */
package com.sollenex.app

internal object FavouriteNullKey : (@UnsafeVariance Any?) -> @UnsafeVariance Nothing? {
    override fun invoke(item: @UnsafeVariance Any?): @UnsafeVariance Nothing? {
        return null
    }
}
