/*
 * Looks up the item at an index and returns the key function's result for it.
 */
package com.sollenex.app

import kotlin.jvm.functions.Function1

class LazyItemKeys(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int) :Any? {
        return key.invoke(items[p1])
    }
}
