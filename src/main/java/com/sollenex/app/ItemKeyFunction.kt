package com.sollenex.app

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Looks up the item at index and returns its key. An out-of-range index throws.
     */
    override operator fun invoke(index: Int): Any = key.invoke(items[index])
}
