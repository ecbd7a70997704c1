package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Draws one category in the rail and wires up its click and focus handlers.
 */
private class CategoryRailItemContent(
    private val items: List<String>,
    private val selectedCategory: String,
    private val categoryCounts: Map<String, Int>,
    private val onCategorySelected: (String) -> Unit,
    private val channels: List<IptvChannel>,
    private val favouriteLiveIds: Set<String>,
    private val focusedCategoryRailItem: MutableState<String?>,
    private val highlightedChannel: MutableState<IptvChannel?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        @Suppress("NAME_SHADOWING") var `$changed` = `$changed`
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // If the caller gave no change bits for the scope, ask the composer and record 0x4 for
        // changed or 0x2 for unchanged.
        if (`$changed` and 0x6 == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(`$this$items`)) 0x4 else 0x2
        }
        if (`$changed` and 0x30 == 0) {
            `$changed` = `$changed` or if (`$composer`.changed(index)) 0x20 else 0x10
        }
        // Runs the body unless both parameters are known unchanged; bit 0x1 is passed along with
        // that check.
        if (`$composer`.shouldExecute(`$changed` and 0x93 != 0x92, `$changed` and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, `$changed`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val category = items[index]
            `$composer`.startReplaceGroup(426492417)
            sourceInformation(`$composer`, "CN(category)*25137@748297L1116,25126@747666L369,25117@747120L2323:MainActivity.kt#5ncnu6")
            // While any rail item has focus, the focused item shows as selected instead of the
            // chosen category.
            val isSelected = if (getFocusedCategoryRailItem(focusedCategoryRailItem) == null) category == selectedCategory else getFocusedCategoryRailItem(focusedCategoryRailItem) == category
            // A category missing from the counts shows a total of 0.
            val total = categoryCounts.get(category) ?: 0
            val isCurrentlySelected = category == selectedCategory

            sourceInformationMarkerStart(`$composer`, -1925868373, "CC(remember):MainActivity.kt#9igjgp")
            // Rebuild the click handler when the callback, category, channel list or favourites
            // instance changes, so it never filters stale data.
            val clickInvalid = `$composer`.changed(onCategorySelected) or `$composer`.changed(category) or
                `$composer`.changedInstance(channels) or `$composer`.changedInstance(favouriteLiveIds)
            var rememberedClick = `$composer`.rememberedValue()
            if (clickInvalid || rememberedClick == Composer.Empty) {
                val newOnClick: () -> Unit = {
                    onCategorySelected(category)
                    val firstChannelInCategory = channels.firstOrNull { channel -> when(category) {
                        "All" -> true
                        "Favourites" -> channel.streamId in favouriteLiveIds
                        else -> (channel.group.ifBlank { "Uncategorised" }) == category
                    } }
                    setHighlightedChannel(highlightedChannel, firstChannelInCategory) // highlight first channel in list of newly-selected category; Also ensure a channel in new category is set as "highlighted"
                }
                rememberedClick = newOnClick
                `$composer`.updateRememberedValue(rememberedClick)
            }
            val onClick = rememberedClick as () -> Unit
            sourceInformationMarkerEnd(`$composer`)

            sourceInformationMarkerStart(`$composer`, -1925889312, "CC(remember):MainActivity.kt#9igjgp")
            // The focus handler depends only on the category, so only that is compared.
            val focusInvalid = `$composer`.changed(category)
            var rememberedFocus = `$composer`.rememberedValue()
            if (focusInvalid || rememberedFocus == Composer.Empty) {
                val newOnFocusChanged: (Boolean) -> Unit = { focused ->
                    if (focused) setFocusedCategoryRailItem(focusedCategoryRailItem, category)
                    else if (getFocusedCategoryRailItem(focusedCategoryRailItem) == category) setFocusedCategoryRailItem(focusedCategoryRailItem, null)
                }
                rememberedFocus = newOnFocusChanged
                `$composer`.updateRememberedValue(rememberedFocus)
            }
            val onFocusChanged = rememberedFocus as (Boolean) -> Unit
            sourceInformationMarkerEnd(`$composer`)

            MovieCategoryRailItem(category, total, isCurrentlySelected, onClick, true, isSelected, onFocusChanged, `$composer`, 0x6000, 0x0)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing relevant changed, so the previous output is kept.
            `$composer`.skipToGroupEnd()
        }
    }
}
