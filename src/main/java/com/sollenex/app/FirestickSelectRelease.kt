package com.sollenex.app

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// The release of a remote's select key (D-pad centre, Enter, numpad Enter).
internal fun KeyEvent.isFirestickSelectRelease(): Boolean =
    type == KeyEventType.KeyUp && (key == Key.DirectionCenter || key == Key.Enter || key == Key.NumPadEnter)
