/*
 * Highlights a channel and moves the focused-row state to the row holding it, in rows of eight.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class HighlightAndFocusRowAction(
    private val channel: IptvChannel,
    private val index: Int,
    private val highlightedChannel: MutableState<IptvChannel?>,
    private val focusedChannelRowIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        setHighlightedChannel(highlightedChannel, channel)
        // Only write to focusedChannelRowIndex when the row changes
        val newRow = index / 8
        if (getFocusedChannelRowIndex(focusedChannelRowIndex) != newRow) setFocusedChannelRowIndex(focusedChannelRowIndex, newRow)
    }
}
