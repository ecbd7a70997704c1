/*
 * Runs a two-tap clear of history. The first tap arms the action by storing historyKey in
 * pendingActionKey. A second tap while armed disarms it and then calls onClearProviderHistory for
 * profile.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class ClearHistoryClick(
    private val historyKey: String,
    private val onClearProviderHistory: (ProviderProfile) -> Unit,
    private val profile: ProviderProfile,
    private val pendingActionKey: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (pendingActionKey.value == historyKey) {
            // The key is reset before the callback, so the button leaves confirm mode.
            pendingActionKey.value = ""
            onClearProviderHistory(profile)
        } else {
            pendingActionKey.value = historyKey
        }
    }
}
