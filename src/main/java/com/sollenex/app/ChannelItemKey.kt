package com.sollenex.app

// Item key of the channel at the given index.
class ChannelItemKey(
    private val key: (IptvChannel) -> Any,
    private val items: List<IptvChannel>
) : (Int) -> Any {
    /**
     * An index outside items throws; keys must stay unique across rows.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
