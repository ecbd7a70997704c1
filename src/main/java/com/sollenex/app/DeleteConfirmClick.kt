/*
 * Implements a two-click delete for one provider profile, using the shared pendingActionKey string
 * to record which action is currently armed.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class DeleteConfirmClick(
    private val deletingKey: String,
    private val onDeleteProvider: (ProviderProfile) -> Unit,
    private val profile: ProviderProfile,
    private val pendingActionKey: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // First click arms the confirmation, the second one deletes.
        if (pendingActionKey.value == deletingKey) {
            // Clearing the key before deleting means a later click starts again at the arming
            // step.
            pendingActionKey.value = ""
            onDeleteProvider(profile)
        } else {
            // This overwrites any other armed key, so only one action stays pending.
            pendingActionKey.value = deletingKey
        }
    }
}
