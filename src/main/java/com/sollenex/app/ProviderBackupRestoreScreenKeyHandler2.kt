/*
 * Expresses the provider card key rule as a class that implements Function1. invoke consumes only
 * a key-down DirectionUp on the card at index 0. It hands scope, the last aligned card id state,
 * the list state and the header focus requester to providerBackupRestoreScreenReturnToHeaderBack.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope

// Pressing up on the first provider card sends focus back to the header back button.
private class ProviderBackupRestoreScreenKeyHandler2(
    private val providerIndex: Int,
    private val scope: CoroutineScope,
    private val lastAlignedProviderCardIdState: MutableState<String>,
    private val listState: LazyListState,
    private val headerBackFocusRequester: FocusRequester
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events, and Up on card 1 or later, return false and leave the event unconsumed.
        if (providerIndex != 0 || event.type != KeyEventType.KeyDown || event.key != Key.DirectionUp) return false
        providerBackupRestoreScreenReturnToHeaderBack(scope, lastAlignedProviderCardIdState, listState, headerBackFocusRequester)
        return true
    }
}
