/*
 * Maps any item to null, and one shared instance serves every caller.
 */
package com.sollenex.app

private object NoKeyItemsFunction : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
