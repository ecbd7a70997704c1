/*
 * Draws one provider account card: a header, account details, content counts and rows of action
 * buttons, with demo and regular providers taking different branches. All inputs come in through
 * the constructor, and the card is drawn by calling the instance from inside a composition. Three
 * MutableState inputs (the expiry map, pendingActionKey and the pulse flag) are read during
 * composition, so changing them redraws the card. Each button's click is a small object built from
 * its callback, the profile and pendingActionKey. Each key handler is built from
 * keepItemTopVisible and providerItemIndex.
 */
package com.sollenex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every value the card needs is held as a constructor parameter, so the class carries no
 * composition state of its own beyond the MutableState objects passed in.
 */
internal class AccountLicenceCardContent(
    private val compactMobile: Boolean,
    private val profile: ProviderProfile,
    private val isDemo: Boolean,
    private val isActive: Boolean,
    private val summary: ProviderAccountSummary,
    private val mobilePortrait: Boolean,
    private val isAllPlaylistsLoading: Boolean,
    private val actionButtonWidth: Dp,
    private val actionButtonHeight: Dp,
    private val resetDemoKey: String,
    private val onResetDemo: (ProviderProfile) -> Unit,
    private val keepItemTopVisible: (Int) -> Unit,
    private val providerItemIndex: Int,
    private val accountProviderExpiryById: MutableState<Map<String, String>>,
    private val onUseProvider: (ProviderProfile) -> Unit,
    private val onEditProvider: (ProviderProfile) -> Unit,
    private val deletingKey: String,
    private val onDeleteProvider: (ProviderProfile) -> Unit,
    private val updatingProviderId: String,
    private val onUpdateProvider: (ProviderProfile) -> Unit,
    private val pendingActionKey: MutableState<String>,
    private val actionButtonTextSize: TextUnit,
    private val updateButtonPulseOn: MutableState<Boolean>,
    private val historyKey: String,
    private val onClearProviderHistory: (ProviderProfile) -> Unit,
    private val favouritesKey: String,
    private val onClearProviderFavourites: (ProviderProfile) -> Unit,
) {
    /**
     * The operator lets a caller write card() inside a composable and reuse one instance for that
     * frame.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(if (compactMobile) 9.dp else 13.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The suffix depends on two flags, and the active state also changes the colour. For
            // example, a demo profile that is also active shows "name  •  DEMO  •  ACTIVE" in
            // brandSecondary.
            Text(text = profile.name + if (isDemo && isActive) "  •  DEMO  •  ACTIVE" else if (isDemo) "  •  DEMO" else if (isActive) "  •  ACTIVE" else "", modifier = Modifier.fillMaxWidth(), color = if (isActive) brandSecondary else brandText, fontSize = if (compactMobile) 11.sp else 14.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            // Demo profiles show a fixed disclaimer in place of the portal. For other profiles,
            // ifBlank turns an empty or whitespace-only portal into "Not set".
            Text(if (isDemo) "Built-in demo • sample content only" else "Portal: ${profile.portalUrl.ifBlank { "Not set" }}", modifier = Modifier.fillMaxWidth(), color = brandMutedText, fontSize = if (compactMobile) 8.sp else 10.sp, textAlign = TextAlign.Center, maxLines = 1)
            Text(if (isDemo) "No television service or subscription included" else "Username: ${profile.username.ifBlank { "Not set" }}", modifier = Modifier.fillMaxWidth(), color = brandMutedText, fontSize = if (compactMobile) 8.sp else 10.sp, textAlign = TextAlign.Center, maxLines = 1)
            if (!isDemo) {
                // The lookup is keyed by profile.id. A missing entry gives null, and the line then
                // shows "Checking..." until the map gains that key. The map is read only for
                // non-demo cards, so only they recompose when it changes.
                val providerAccountExpiry = accountProviderExpiryById.value[profile.id]
                Text("Expires: ${providerAccountExpiry ?: "Checking..."}", modifier = Modifier.fillMaxWidth(), color = brandMutedText, fontSize = if (compactMobile) 8.sp else 10.sp, textAlign = TextAlign.Center, maxLines = 1)
            }
            Text("TV Channels ${summary.channelCount}  •  Movies ${summary.movieCount}  •  Series ${summary.seriesCount}", modifier = Modifier.fillMaxWidth(), color = brandText, fontSize = if (compactMobile) 9.sp else 11.sp, textAlign = TextAlign.Center)
            Text("Favourites ${summary.favouriteCount}  •  Viewing History ${summary.recentCount}", modifier = Modifier.fillMaxWidth(), color = brandMutedText, fontSize = if (compactMobile) 9.sp else 11.sp, textAlign = TextAlign.Center)
            // The raw millisecond timestamp is formatted by formatPlaylistUpdateTime before it is
            // shown.
            Text("Last playlist update: ${formatPlaylistUpdateTime(summary.lastPlaylistUpdateMs)}", modifier = Modifier.fillMaxWidth(), color = brandMutedText, fontSize = if (compactMobile) 8.sp else 10.sp, textAlign = TextAlign.Center)
            // The width cap fits the button count. Non-demo rows hold three buttons, so their caps
            // are wider: 340 or 620 dp, against 320 or 460 dp for the two-button demo rows.
            val accountActionRowWidth = if (isDemo) if (mobilePortrait) 320.dp else 460.dp else if (mobilePortrait) 340.dp else 620.dp
            // On demo cards the first row holds Use and Update. On other cards it holds Use, Edit
            // and Delete. weight(1f) splits the capped width evenly among the buttons.
            Row(modifier = Modifier.widthIn(max = accountActionRowWidth).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(if (mobilePortrait) 7.dp else 10.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.Top) {
                // Choosing the provider that is already active does nothing useful, so that button
                // is disabled and instead drawn as selected.
                FocusOrangeButton(UseProviderClick(onUseProvider, profile, pendingActionKey), Modifier.weight(1f).height(actionButtonHeight), enabled = !isActive, isSelected = isActive, onKeyEvent = KeepTopVisibleAt2(keepItemTopVisible, providerItemIndex)) { with(ActiveProviderLabel(isActive, actionButtonTextSize)) { invoke() } }
                if (!isDemo) {
                    FocusOrangeButton(EditProviderClick(onEditProvider, profile, pendingActionKey), Modifier.weight(1f).height(actionButtonHeight), onKeyEvent = KeepTopVisibleAt4(keepItemTopVisible, providerItemIndex)) { with(EditLabel(mobilePortrait, actionButtonTextSize)) { invoke() } }
                    // The label gets the same deletingKey and pendingActionKey as the click, so
                    // both read the same pending state.
                    FocusOrangeButton(DeleteConfirmClick(deletingKey, onDeleteProvider, profile, pendingActionKey), Modifier.weight(1f).height(actionButtonHeight), onKeyEvent = KeepTopVisibleAt5(keepItemTopVisible, providerItemIndex)) { with(DeleteLabel(deletingKey, mobilePortrait, actionButtonTextSize, pendingActionKey)) { invoke() } }
                } else {
                    // Because && short-circuits, updateButtonPulseOn is read only while a load
                    // runs. Pulse ticks therefore recompose this card only during loading.
                    val demoUpdatePulseActive = isAllPlaylistsLoading && updateButtonPulseOn.value
                    // While any playlist load runs, the button is disabled. It shows as selected
                    // only when updatingProviderId matches this profile, so a load for another
                    // provider leaves it disabled but unselected.
                    FocusOrangeButton(UpdateProviderAction(onUpdateProvider, profile, pendingActionKey), Modifier.weight(1f).height(actionButtonHeight), enabled = !isAllPlaylistsLoading, isLoading = demoUpdatePulseActive, isSelected = isAllPlaylistsLoading && updatingProviderId == profile.id, onKeyEvent = KeepTopVisibleAt8(keepItemTopVisible, providerItemIndex)) { with(RefreshButtonLabel(isAllPlaylistsLoading, updatingProviderId, profile, actionButtonTextSize)) { invoke() } }
                }
            }
            // On regular cards the second row holds Update, History and Favourites. On demo cards
            // it holds only History and Favourites, because the demo's Update sits in the first
            // row.
            Row(modifier = Modifier.widthIn(max = accountActionRowWidth).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(if (mobilePortrait) 7.dp else 10.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.Top) {
                if (!isDemo) {
                    val paidUpdatePulseActive = isAllPlaylistsLoading && updateButtonPulseOn.value
                    // The enabled, loading and selected rules match the demo Update button. The
                    // label object is applied to the lambda's receiver through (this).
                    FocusOrangeButton(UpdateProviderClick(onUpdateProvider, profile, pendingActionKey), Modifier.weight(1f).height(actionButtonHeight), enabled = !isAllPlaylistsLoading, isLoading = paidUpdatePulseActive, isSelected = isAllPlaylistsLoading && updatingProviderId == profile.id, onKeyEvent = KeepTopVisibleAt11(keepItemTopVisible, providerItemIndex)) { UpdatePlaylistButtonText(isAllPlaylistsLoading, isDemo, updatingProviderId, profile, actionButtonTextSize)(this) }
                }
                // Clearing is offered only when the summary counts at least one history entry.
                // With recentCount 0 the button is disabled.
                FocusOrangeButton(ClearHistoryClick(historyKey, onClearProviderHistory, profile, pendingActionKey), Modifier.weight(1f).height(actionButtonHeight), enabled = summary.recentCount > 0, onKeyEvent = ScrollToProviderItemAfterHistoryClear(keepItemTopVisible, providerItemIndex)) { ClearHistoryButtonText(historyKey, mobilePortrait, actionButtonTextSize, pendingActionKey)(this) }
                // The same rule applies to favourites, using favouriteCount.
                FocusOrangeButton(ClearFavouritesClick(favouritesKey, onClearProviderFavourites, profile, pendingActionKey), Modifier.weight(1f).height(actionButtonHeight), enabled = summary.favouriteCount > 0, onKeyEvent = ScrollToProviderItemAfterFavouritesClear(keepItemTopVisible, providerItemIndex)) { ClearFavouritesButtonText(favouritesKey, mobilePortrait, actionButtonTextSize, pendingActionKey)(this) }
            }
            // Reset is shown only for demo profiles, after a text line that says what the reset
            // clears.
            if (isDemo) {
                Text("RESET DEMO clears demo favourites, viewing history, custom category changes and demo player settings, then reloads the sample library.", modifier = Modifier.fillMaxWidth(), color = brandMutedText, fontSize = if (compactMobile) 8.sp else 10.sp, textAlign = TextAlign.Center)
                // The button takes 180 dp unless compactMobile is set, in which case it uses the
                // caller's actionButtonWidth. Like Update, it is disabled while playlists load.
                FocusOrangeButton(ResetDemoClick(resetDemoKey, onResetDemo, profile, pendingActionKey), Modifier.width(if (compactMobile) actionButtonWidth else 180.dp).height(actionButtonHeight), enabled = !isAllPlaylistsLoading, onKeyEvent = ScrollToProviderItemAfterResetDemo(keepItemTopVisible, providerItemIndex)) { ResetDemoButtonText(resetDemoKey, mobilePortrait, actionButtonTextSize, pendingActionKey)(this) }
            }
        }
    }
}
