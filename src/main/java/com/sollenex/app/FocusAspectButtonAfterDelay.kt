/*
 * Waits 80 ms, then requests focus, ignoring any exception the request throws.
 */
package com.sollenex.app

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun focusAspectButtonAfterDelay(requester: FocusRequester) {
    delay(80L)
    runCatching { requester.requestFocus() }
}
