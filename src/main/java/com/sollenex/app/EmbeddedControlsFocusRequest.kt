/*
 * After an 80 ms pause, requests focus on the controls focus requester. runCatching drops any
 * exception from the request, so nothing reaches the caller.
 */
package com.sollenex.app

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class EmbeddedControlsFocusRequest(
    private val vlcControlsFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        delay(80)
        runCatching {
            vlcControlsFocusRequester.requestFocus()
        }
    }
}
