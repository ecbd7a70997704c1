/*
 * Builds the key handler for a provider card on the backup/restore screen. Only a key-down Up
 * press on the card at index 0 is consumed. It calls
 * providerBackupRestoreScreenReturnToHeaderBack. Any other event returns false and stays
 * unconsumed. For example, Up on index 2 returns false.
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

/**
 * Declaring invoke as an operator lets callers write ProviderBackupRestoreScreenKeyHandler1(...)
 * to get the handler lambda.
 */
internal object ProviderBackupRestoreScreenKeyHandler1 {
    // Pressing up on the first provider card sends focus back to the header back button.
    operator fun invoke(
        providerIndex: Int,
        scope: CoroutineScope,
        lastAlignedProviderCardIdState: MutableState<String>,
        listState: LazyListState,
        headerBackFocusRequester: FocusRequester
    ): Function1<KeyEvent, Boolean> = label@{ event ->
        if (providerIndex != 0 || event.type != KeyEventType.KeyDown || event.key != Key.DirectionUp) return@label false
        providerBackupRestoreScreenReturnToHeaderBack(scope, lastAlignedProviderCardIdState, listState, headerBackFocusRequester)
        // Returning true marks the Up press as handled.
        true
    }
}
