/*
 * Draws one entry of a category rail from its index and wires its handlers. A click reports the
 * category and highlights its first channel; focus changes go to a shared focused-category state,
 * which also decides which entry looks selected.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CategoryRailItemContent(
    private val items: List<String>,
    private val selectedCategory: String,
    private val categoryCounts: Map<String, Int>,
    private val onCategorySelected: (String) -> Unit,
    private val channels: List<IptvChannel>,
    private val favouriteLiveIds: Set<String>,
    private val focusedCategoryRailItem: MutableState<String?>,
    private val highlightedChannel: MutableState<IptvChannel?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // While any entry has focus, only it counts as selected: with "News" chosen and "Sports"
        // focused, Sports gets true and News false.
        val isSelected = if (getFocusedCategoryRailItem(focusedCategoryRailItem) == null) category == selectedCategory else getFocusedCategoryRailItem(focusedCategoryRailItem) == category
        // Categories missing from the map count as zero.
        val total = categoryCounts.get(category) ?: 0
        val isCurrentlySelected = category == selectedCategory

        // Rebuild the click handler when the callback, category, channel list or favourites
        // change, so it never filters stale data.
        val onClick: () -> Unit = remember(onCategorySelected, category, channels, favouriteLiveIds) {
            {
                onCategorySelected(category)
                // "All" takes any channel, "Favourites" checks the managed id against the set, and
                // a blank group compares as "Uncategorised"; no match passes null.
                val firstChannelInCategory = channels.firstOrNull { channel -> when(category) {
                    "All" -> true
                    "Favourites" -> managedChannelItemId(channel) in favouriteLiveIds
                    else -> (channel.group.ifBlank { "Uncategorised" }) == category
                } }
                setHighlightedChannel(highlightedChannel, firstChannelInCategory) // highlight first channel in list of newly-selected category; Also ensure a channel in new category is set as "highlighted"
            }
        }

        // Losing focus clears the shared state only if it still names this category, so a
        // neighbour that already took focus keeps it.
        val onFocusChanged: (Boolean) -> Unit = remember(category) {
            { focused ->
                if (focused) setFocusedCategoryRailItem(focusedCategoryRailItem, category)
                else if (getFocusedCategoryRailItem(focusedCategoryRailItem) == category) setFocusedCategoryRailItem(focusedCategoryRailItem, null)
            }
        }

        MovieCategoryRailItem(category, total, isCurrentlySelected, onClick, true, isSelected, onFocusChanged)
    }
}
