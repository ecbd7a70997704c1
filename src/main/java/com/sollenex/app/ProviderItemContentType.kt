package com.sollenex.app

class ProviderItemContentType(
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Returns null for every index, so all items share one content type. An index outside items
     * throws.
     */
    override fun invoke(index: Int): Any? {
        // No content type is set; the item is only looked up.
        items[index]
        return null
    }
}
