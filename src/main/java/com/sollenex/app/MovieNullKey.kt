/*
 * Ignores whatever item it receives and always returns null as the result.
 */
package com.sollenex.app

internal object MovieNullKey : (@UnsafeVariance Any?) -> @UnsafeVariance Nothing? {
    override fun invoke(p1: @UnsafeVariance Any?): @UnsafeVariance Nothing? {
        return null
    }
}
