package com.sollenex.app

// Content type of the channel at the given index.
class ChannelItemContentType(
    private val contentType: (IptvChannel) -> Any?,
    private val items: List<IptvChannel>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
