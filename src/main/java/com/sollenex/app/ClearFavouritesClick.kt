/*
 * Runs a two-tap clear of favourites. The first tap arms the action by storing favouritesKey in
 * pendingActionKey. A second tap while armed disarms it and then calls onClearProviderFavourites
 * for profile.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class ClearFavouritesClick(
    private val favouritesKey: String,
    private val onClearProviderFavourites: (ProviderProfile) -> Unit,
    private val profile: ProviderProfile,
    private val pendingActionKey: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (pendingActionKey.value == favouritesKey) {
            // The key is reset before the callback, so the button leaves confirm mode even if
            // clearing does more work.
            pendingActionKey.value = ""
            onClearProviderFavourites(profile)
        } else {
            pendingActionKey.value = favouritesKey
        }
    }
}
