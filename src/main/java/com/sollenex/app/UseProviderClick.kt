/*
 * Resets pendingActionKey to empty, dropping any armed action such as a delete confirmation, then
 * passes this profile to onUseProvider.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class UseProviderClick(
    private val onUseProvider: (ProviderProfile) -> Unit,
    private val profile: ProviderProfile,
    private val pendingActionKey: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pendingActionKey.value = ""
        onUseProvider(profile)
    }
}
