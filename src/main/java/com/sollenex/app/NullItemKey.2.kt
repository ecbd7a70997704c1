package com.sollenex.app

import kotlin.jvm.functions.Function1

/**
 * Returns null for every item, whatever its value.
 */
object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?) :Any? {
        return null
    }
}
