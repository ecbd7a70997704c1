package com.sollenex.app

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same lookup as the key mapping, but the result may be null.
     */
    override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
