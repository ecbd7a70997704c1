/*
 * Waits 80 ms, then requests focus, swallowing any exception the request throws.
 */
package com.sollenex.app

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestVlcAudioSyncButtonFocus(focusRequester: FocusRequester) {
    delay(80)
    runCatching { focusRequester.requestFocus() }
}
