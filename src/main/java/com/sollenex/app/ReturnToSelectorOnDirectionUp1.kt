/*
 * Key handler that sends focus back toward the category selector when the up direction key is
 * pressed, passing its scope, active flag and focus requester to the shared return routine.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope

internal class ReturnToSelectorOnDirectionUp1(
    private val scope: CoroutineScope,
    private val allCategoriesActive: MutableState<Boolean>,
    private val selectorFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Checking only KeyDown makes one press act once rather than again on release.
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            manageCategoriesScreenReturnToCategorySelector(scope, allCategoriesActive, selectorFocusRequester)
            return true
        }
        // Other keys and key-up events are left unconsumed.
        return false
    }
}
