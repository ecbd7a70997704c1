package com.sollenex.app

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The release of a remote's select / centre / Enter key. */
fun KeyEvent.isFirestickSelectRelease(): Boolean = type == KeyEventType.KeyUp && key.nativeKeyCode in setOf(
    NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER, NativeKeyEvent.KEYCODE_NUMPAD_ENTER, NativeKeyEvent.KEYCODE_BUTTON_SELECT
)

/** The release of the remote's Back key. */
fun KeyEvent.isFirestickBackRelease(): Boolean = type == KeyEventType.KeyUp && key.nativeKeyCode == NativeKeyEvent.KEYCODE_BACK

internal fun tvRemoteSearchEditing(editingDelegate: MutableState<Boolean>): Boolean = editingDelegate.value

// On a TV the keyboard opens a moment after editing begins, once the field accepts input.
internal fun tvRemoteSearchBeginEditing(
    isTelevision: Boolean,
    keyboardScope: CoroutineScope,
    editingDelegate: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?,
) {
    editingDelegate.value = true
    if (isTelevision) keyboardScope.launch { delay(50); keyboardController?.show() }
}

// Editing ends only on a TV (elsewhere the field always edits); the keyboard hides either way.
internal fun tvRemoteSearchFinishEditing(
    isTelevision: Boolean,
    focusManager: FocusManager,
    editingDelegate: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?,
    clearFocus: Boolean,
) {
    if (isTelevision) editingDelegate.value = false
    keyboardController?.hide()
    if (clearFocus) focusManager.clearFocus()
}

// The typed text becomes the search; on a TV the focus then moves on to the results below.
internal fun tvRemoteSearchSubmit(
    isTelevision: Boolean,
    focusManager: FocusManager,
    draftValueDelegate: MutableState<String>,
    onValueChange: (String) -> Unit,
    editingDelegate: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?,
) {
    onValueChange(draftValueDelegate.value)
    tvRemoteSearchFinishEditing(isTelevision, focusManager, editingDelegate, keyboardController, clearFocus = false)
    if (isTelevision) focusManager.moveFocus(FocusDirection.Down)
}

/**
 * A search field a remote can use: on a TV select opens it for typing and Enter applies the text;
 * elsewhere every change applies at once.
 */
@Composable
fun TvRemoteSearchField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier) {
    val isTelevision = isTelevisionDevice(LocalContext.current)
    val editing = remember { mutableStateOf(!isTelevision) }
    val draft = remember { mutableStateOf(value) }
    LaunchedEffect(value) { draft.value = value }
    val keyboardScope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val submit = { tvRemoteSearchSubmit(isTelevision, focusManager, draft, onValueChange, editing, keyboardController) }
    OutlinedTextField(
        value = draft.value,
        onValueChange = { draft.value = it; if (!isTelevision) onValueChange(it) },
        label = { Text(label) },
        singleLine = true,
        readOnly = !editing.value,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { submit() }, onDone = { submit() }),
        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = brandText, unfocusedTextColor = brandText,
            focusedBorderColor = brandPrimary, unfocusedLabelColor = brandMutedText),
        modifier = modifier.onPreviewKeyEvent(
            TvRemoteSearchFieldKeyHandler(isTelevision, editing, keyboardScope, keyboardController, focusManager, draft, onValueChange)
        )
    )
}
