/*
 * Draws one provider account row of a lazy list as a bordered card. invoke reads the summary at
 * the given index, checks whether it is the active provider and builds one key per action. It then
 * builds AccountLicenceCardContent with these values and calls it at once. Callbacks and the
 * shared MutableState holders pass through unchanged, so the card content reads and writes the
 * same state objects as the caller.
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * invoke indexes into items, so one instance can draw every row of the list it was built from.
 */
class AccountLicenceItemContent(
    private val items: List<ProviderAccountSummary>,
    private val activeProviderId: String,
    private val compactMobile: Boolean,
    private val mobilePortrait: Boolean,
    private val isAllPlaylistsLoading: Boolean,
    private val actionButtonWidth: Dp,
    private val actionButtonHeight: Dp,
    private val onResetDemo: (ProviderProfile) -> Unit,
    private val keepItemTopVisible: (Int) -> Unit,
    private val accountProviderExpiryById: MutableState<Map<String, String>>,
    private val onUseProvider: (ProviderProfile) -> Unit,
    private val onEditProvider: (ProviderProfile) -> Unit,
    private val onDeleteProvider: (ProviderProfile) -> Unit,
    private val updatingProviderId: String,
    private val onUpdateProvider: (ProviderProfile) -> Unit,
    private val pendingActionKey: MutableState<String>,
    private val actionButtonTextSize: TextUnit,
    private val updateButtonPulseOn: MutableState<Boolean>,
    private val onClearProviderHistory: (ProviderProfile) -> Unit,
    private val onClearProviderFavourites: (ProviderProfile) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index out of range throws instead of drawing a card.
        val summary = items[index]
        val profile = summary.profile
        // Only the provider whose id exactly equals activeProviderId is treated as active.
        val isActive = profile.id == activeProviderId
        val isBuiltInDemo = profile.isBuiltInDemoProvider()
        // Each key joins an action name to the profile id, so one provider's actions never share a
        // key. For example, id p1 gives delete:p1, history:p1, favourites:p1 and reset_demo:p1.
        val deleteKey = "delete:" + profile.id
        val historyClearKey = "history:" + profile.id
        val favouritesClearKey = "favourites:" + profile.id
        val demoResetKey = "reset_demo:" + profile.id
        // Compact layouts make the card 96% of the available width; others use 90%.
        Card(
            modifier = Modifier.fillMaxWidth(if (compactMobile) 0.96f else 0.90f),
            colors = CardDefaults.cardColors(
                containerColor = if (isActive) {
                    // The active provider gets the card colour at 0.96 alpha, and every other
                    // provider gets the surface colour at 0.92.
                    brandCard.copy(alpha = 0.96f)
                } else {
                    brandSurface.copy(alpha = 0.92f)
                }
            ),
            border = BorderStroke(2.dp, brandSecondary)
        ) {
            // The trailing call invokes the content object as soon as it is built.
            // providerItemIndex is the row index plus 3, so row 0 is passed as 3.
            AccountLicenceCardContent(
                compactMobile = compactMobile,
                profile = profile,
                isDemo = isBuiltInDemo,
                isActive = isActive,
                summary = summary,
                mobilePortrait = mobilePortrait,
                isAllPlaylistsLoading = isAllPlaylistsLoading,
                actionButtonWidth = actionButtonWidth,
                actionButtonHeight = actionButtonHeight,
                resetDemoKey = demoResetKey,
                onResetDemo = onResetDemo,
                keepItemTopVisible = keepItemTopVisible,
                providerItemIndex = index + 3,
                accountProviderExpiryById = accountProviderExpiryById,
                onUseProvider = onUseProvider,
                onEditProvider = onEditProvider,
                deletingKey = deleteKey,
                onDeleteProvider = onDeleteProvider,
                updatingProviderId = updatingProviderId,
                onUpdateProvider = onUpdateProvider,
                pendingActionKey = pendingActionKey,
                actionButtonTextSize = actionButtonTextSize,
                updateButtonPulseOn = updateButtonPulseOn,
                historyKey = historyClearKey,
                onClearProviderHistory = onClearProviderHistory,
                favouritesKey = favouritesClearKey,
                onClearProviderFavourites = onClearProviderFavourites
            )()
        }
    }
}
