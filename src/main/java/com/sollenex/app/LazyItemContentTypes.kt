/*
 * Turns a per-item content-type function into a lookup by index into the given item list.
 */
package com.sollenex.app

import kotlin.jvm.functions.Function1

class LazyItemContentTypes(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int) :Any? {
        return contentType.invoke(items[p1])
    }
}
