/*
 * Handles key events on the category screen: a pressed up arrow calls
 * manageCategoriesScreenReturnToCategorySelector with the held coroutine scope, all-categories
 * state and selector focus requester, and the handler reports whether it consumed the event.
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

internal class CategorySelectorKeyHandler(
    private val scope: CoroutineScope,
    private val allCategoriesActive: MutableState<Boolean>,
    private val selectorFocusRequester: FocusRequester
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown matches, so the later KeyUp of the same press is not handled a second time.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            manageCategoriesScreenReturnToCategorySelector(
                scope = scope,
                allCategoriesActive = allCategoriesActive,
                selectorFocusRequester = selectorFocusRequester
            )
            true
        } else {
            false
        }
    }
}
