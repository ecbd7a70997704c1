/*
 * Click handler that clears pendingActionKey, disarming any half-finished confirmation, then
 * passes the profile to onUpdateProvider.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class UpdateProviderAction(
    private val onUpdateProvider: (ProviderProfile) -> Unit,
    private val profile: ProviderProfile,
    private val pendingActionKey: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        pendingActionKey.value = ""
        onUpdateProvider(profile)
    }
}
