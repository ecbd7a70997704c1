/*
 * Runs a two-tap demo reset. The first tap stores resetDemoKey in pendingActionKey. A second tap
 * while armed clears that key and calls onResetDemo for profile.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class ResetDemoClick(
    private val resetDemoKey: String,
    private val onResetDemo: (ProviderProfile) -> Unit,
    private val profile: ProviderProfile,
    private val pendingActionKey: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (pendingActionKey.value == resetDemoKey) {
            // Disarming comes before the callback, so confirm mode ends.
            pendingActionKey.value = ""
            onResetDemo(profile)
        } else {
            pendingActionKey.value = resetDemoKey
        }
    }
}
