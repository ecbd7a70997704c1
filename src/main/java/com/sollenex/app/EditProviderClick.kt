/*
 * Click handler that clears any armed action, such as a pending delete confirmation, before
 * passing the profile to onEditProvider.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class EditProviderClick(
    private val onEditProvider: (ProviderProfile) -> Unit,
    private val profile: ProviderProfile,
    private val pendingActionKey: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pendingActionKey.value = ""
        onEditProvider(profile)
    }
}
