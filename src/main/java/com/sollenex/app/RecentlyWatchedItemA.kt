package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Item body for a recently watched list that draws items[index] as a tile whose clicks go to
 * onRecentClicked.
 */
class RecentlyWatchedItemA(
    private val items: List<RecentItem>,
    private val onRecentClicked: (RecentItem) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark the scope and index as changed unless the caller already knows their state
        var `$dirty` = `$changed`
        if ((`$changed` and 6) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(`$this$items`)) 4 else 2)
        }
        if ((`$changed` and 48) == 0) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(index)) 32 else 16)
        }
        // Runs unless the masked flags equal 146. $changed 0 with both inputs unchanged gives 18,
        // so the body still runs.
        if (`$composer`.shouldExecute((`$dirty` and 147) != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // index must lie within items; get throws otherwise.
            val item = items.get(index)
            `$composer`.startReplaceGroup(-1570931958)
            sourceInformation(`$composer`, "CN(item)*36209@1135173L117,36207@1135039L293:MainActivity.kt#5ncnu6")
            // Because `or` does not short-circuit, both changed() calls run on every pass, which
            // keeps the stored comparison values in step.
            sourceInformationMarkerStart(`$composer`, 1611896873, "CC(remember):MainActivity.kt#9igjgp")
            // Keep the click handler until the callback or the item changes
            val invalid = `$composer`.changed(onRecentClicked) or `$composer`.changed(item)
            var remembered = `$composer`.rememberedValue()
            // Composer.Empty means nothing is stored yet, as on the first pass.
            if (invalid || remembered === Composer.Empty) {
                remembered = RecentItemClick3(onRecentClicked, item)
                `$composer`.updateRememberedValue(remembered)
            }
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(`$composer`)
            // Passing flags 0 leaves the tile to compare its own inputs.
            RecentThreeColumnTile(item,
                onClick = onClick, `$composer`, 0)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
