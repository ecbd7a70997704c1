/*
 * Turns remote-control key events on a search field into editing steps. A select release on a TV
 * starts editing, an Enter or numpad Enter key-up while editing submits the draft, and a back
 * release on a TV while editing ends editing but leaves focus in place. The handler is a
 * KeyEvent-to-Boolean function that returns true for events it consumes and false to let the field
 * handle the rest. Editing state is read from editingDelegate on every event, so the branch taken
 * follows whatever the begin, submit and finish helpers last wrote.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing Function1 lets an instance be passed directly wherever a key-event callback taking
 * a KeyEvent and returning Boolean is expected.
 */
internal class TvRemoteSearchFieldKeyHandler(
    private val isTelevision: Boolean,
    private val editingDelegate: MutableState<Boolean>,
    private val keyboardScope: CoroutineScope,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val draftValueDelegate: MutableState<String>,
    private val onValueChange: (String) -> Unit,
) : Function1<KeyEvent, Boolean> {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Branches are tried top to bottom and the first match wins. Any event matching none of
        // them returns false and reaches the field unhandled.
        return when {
            isTelevision &&
                !tvRemoteSearchEditing(editingDelegate) &&
                keyEvent.isFirestickSelectRelease() -> {
                tvRemoteSearchBeginEditing(
                    isTelevision = isTelevision,
                    keyboardScope = keyboardScope,
                    editingDelegate = editingDelegate,
                    keyboardController = keyboardController
                )
                true
            }

            // Their key-down is consumed while editing, so the field does not act on it first: the
            // focus stays here until the key-up submits, and that key-up reaches nothing else.
            tvRemoteSearchEditing(editingDelegate) &&
                (
                    keyEvent.key.nativeKeyCode == Key.Enter.nativeKeyCode ||
                        keyEvent.key.nativeKeyCode == Key.NumPadEnter.nativeKeyCode
                    ) &&
                keyEvent.type == KeyEventType.KeyDown -> true

            // Unlike starting and ending editing, submitting is not gated on isTelevision, so on
            // any device Enter's key-up submits while editing is on.
            tvRemoteSearchEditing(editingDelegate) &&
                (
                    keyEvent.key.nativeKeyCode == Key.Enter.nativeKeyCode ||
                        keyEvent.key.nativeKeyCode == Key.NumPadEnter.nativeKeyCode
                    ) &&
                keyEvent.type == KeyEventType.KeyUp -> {
                tvRemoteSearchSubmit(
                    isTelevision = isTelevision,
                    focusManager = focusManager,
                    draftValueDelegate = draftValueDelegate,
                    onValueChange = onValueChange,
                    editingDelegate = editingDelegate,
                    keyboardController = keyboardController
                )
                true
            }

            // clearFocus = false keeps focus on the field after back. A back release while not
            // editing matches no branch and is not consumed.
            isTelevision &&
                tvRemoteSearchEditing(editingDelegate) &&
                keyEvent.isFirestickBackRelease() -> {
                tvRemoteSearchFinishEditing(
                    isTelevision = isTelevision,
                    focusManager = focusManager,
                    editingDelegate = editingDelegate,
                    keyboardController = keyboardController,
                    clearFocus = false
                )
                true
            }

            else -> false
        }
    }
}
