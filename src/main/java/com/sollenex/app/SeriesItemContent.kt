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
 * Draws the series tile at each index, with both callbacks bound to that series.
 */
internal class SeriesItemContent(
    val items: List<IptvSeries>,
    val onSeriesFavouriteClicked: (IptvSeries) -> Unit,
    val onSeriesClicked: (IptvSeries) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Skips recomposition when neither the scope nor the index changed.
        var dirty = changed
        // The caller gave no bits for scope (mask 6), so ask the composer: 4 if changed, 2 if not.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Same for index under mask 0x30: 32 if changed, 16 if not. Changed 0 with the same scope
        // and a new index gives 2 or 32 = 34.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws IndexOutOfBoundsException if index falls outside items.
            val series = items[index]
            composer.startReplaceGroup(-2057464112)
            sourceInformation(
                composer,
                "CN(series)*35514@1112588L120,35517@1112760L111,35512@1112449L460:MainActivity.kt#5ncnu6"
            )
            sourceInformationMarkerStart(composer, 1180560287, "CC(remember):MainActivity.kt#9igjgp")
            val favouriteChanged = composer.changed(onSeriesFavouriteClicked) or composer.changed(series)
            // Slots are read in call order, so these two remember blocks must keep their order.
            var onFavouriteClick = composer.rememberedValue()
            // Empty on first composition. A new callback or series also rebuilds the lambda;
            // otherwise the stored one is reused.
            if (favouriteChanged || onFavouriteClick === Composer.Empty) {
                onFavouriteClick = { onSeriesFavouriteClicked(series) }
                composer.updateRememberedValue(onFavouriteClick)
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1180565782, "CC(remember):MainActivity.kt#9igjgp")
            val clickChanged = composer.changed(onSeriesClicked) or composer.changed(series)
            var onClick = composer.rememberedValue()
            if (clickChanged || onClick === Composer.Empty) {
                onClick = { onSeriesClicked(series) }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            // The casts rely on each slot holding the lambda stored above.
            FavouriteSeriesTile(series, onFavouriteClick as () -> Unit, onClick as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
