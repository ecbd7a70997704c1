/*
 * A key function that returns null for every item, so it supplies no key.
 */
package com.sollenex.app

private object SeriesItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
