/*
 * Maps any item, including null, to null, and being private it is visible only within this file.
 */
package com.sollenex.app

private object TvGuideNoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
