package com.sollenex.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Item body for a lazy list of provider profiles: each call draws items[index] as one card.
 */
class ProviderProfilesItemContent(
    private val items: List<ProviderProfile>,
    private val activeProviderId: String?,
    private val providerExpiryById: MutableState<*>,
    private val onUseProvider: (ProviderProfile) -> Unit,
    private val onEditProvider: (ProviderProfile) -> Unit,
    private val onDeleteProvider: (ProviderProfile) -> Unit,
    private val pendingDeleteId: MutableState<*>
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
        // The body is skipped only when the masked flags equal 146. With $changed 0 and nothing
        // changed, $dirty is 2 + 16 = 18, so the body still runs.
        if (`$composer`.shouldExecute((`$dirty` and 147) != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // index must lie within items; get throws otherwise.
            val profile = items.get(index)
            // Must be closed by endReplaceGroup on this path, before the trace event ends.
            `$composer`.startReplaceGroup(1026882828)
            sourceInformation(`$composer`, "CN(profile)*37725@1189856L540,37753@1191166L9464,37723@1189736L10894:MainActivity.kt#5ncnu6")
            // Matches by equality, so a null activeProviderId marks no profile with a non-null id
            // as active.
            val isActive = profile.id == activeProviderId
            val isDemo = profile.isBuiltInDemoProvider()
            // The active card gets a denser fill and a 1.5.dp brandSecondary border, while others
            // get a faint 0.6.dp one. The state holders reach the content unread.
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = if (isActive) brandCard.copy(alpha = 0.96f) else brandSurface.copy(alpha = 0.9f)
                ),
                border = BorderStroke(
                    width = if (isActive) 1.5.dp else 0.6.dp,
                    color = if (isActive) brandSecondary else brandMutedText.copy(alpha = 0.35f)
                ),
                content = rememberComposableLambda(
                    -1101526732,
                    true,
                    ProviderProfileCardContent(profile, isActive, isDemo, providerExpiryById, onUseProvider, onEditProvider, onDeleteProvider, pendingDeleteId)
                ) as @Composable ColumnScope.() -> Unit
            )
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps this item's output from the previous pass.
            `$composer`.skipToGroupEnd()
        }
    }
}
