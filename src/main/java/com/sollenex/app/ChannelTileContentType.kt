/*
 * Gives every channel tile one shared content type, letting lazy layouts reuse tiles.
 */
package com.sollenex.app

internal class ChannelTileContentType(
    private val items: List<IptvChannel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val channel = items[index]
        return "tv_channel_tile"
    }
}
