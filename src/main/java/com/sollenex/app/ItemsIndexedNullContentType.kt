package com.sollenex.app

// Reads the item at the index but reports no content type.
class ItemsIndexedNullContentType(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The lookup still runs, so an out-of-range index throws before null is returned.
     */
    override fun invoke(index: Int): Any? = items[index].let { null }
}
