package com.sollenex.app

// Item key of the category at the given index.
class CategoryItemKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    /**
     * An index outside items throws; keys must stay unique across rows.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
