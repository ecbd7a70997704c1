package com.sollenex.app

// Default content type for channel rows: none for any item.
object ChannelNullKey : (Any?) -> Any? {
    /**
     * Every item maps to null, so all rows share one type.
     */
    override fun invoke(item: Any?): Any? = null
}
