/*
 * Renders one provider profile from the list as a card in a lazy list. The card whose id matches
 * activeProviderId gets a near-opaque card color and a thicker secondary-colored border; the
 * others get a fainter surface color and a thin muted border. The card body is handed to
 * ProviderProfileCardContent along with the shared expiry map, the pending-delete state and the
 * use, edit and delete callbacks.
 */
package com.sollenex.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ProviderProfilesItemContent(
    private val items: List<ProviderProfile>,
    private val activeProviderId: String?,
    private val providerExpiryById: MutableState<Map<String, String>>,
    private val onUseProvider: (ProviderProfile) -> Unit,
    private val onEditProvider: (ProviderProfile) -> Unit,
    private val onDeleteProvider: (ProviderProfile) -> Unit,
    private val pendingDeleteId: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items.get(index) throws if the index is past the end of this list, so the lazy list's
        // item count must not exceed items.size.
        val profile = items.get(index)
        // A null activeProviderId leaves isActive false unless profile.id is also null.
        val isActive = profile.id == activeProviderId
        val isDemo = profile.isBuiltInDemoProvider()
        Card(
            modifier = Modifier
                .fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = if (isActive) brandCard.copy(alpha = 0.96f) else brandSurface.copy(alpha = 0.9f)
            ),
            border = BorderStroke(
                width = if (isActive) 1.5.dp else 0.6.dp,
                color = if (isActive) brandSecondary else brandMutedText.copy(alpha = 0.35f)
            )
        ) {
            ProviderProfileCardContent(profile, isActive, isDemo, providerExpiryById, onUseProvider, onEditProvider, onDeleteProvider, pendingDeleteId)(this)
        }
    }
}
