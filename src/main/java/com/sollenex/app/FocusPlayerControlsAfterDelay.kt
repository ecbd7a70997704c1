/*
 * Waits 80 ms, then requests focus on the player controls, ignoring any exception the request
 * throws.
 */
package com.sollenex.app

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun focusPlayerControlsAfterDelay(
    playerControlsFocusRequester: FocusRequester
) {
    delay(80)
    runCatching { playerControlsFocusRequester.requestFocus() }
}
