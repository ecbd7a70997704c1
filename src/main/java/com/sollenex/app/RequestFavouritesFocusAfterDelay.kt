package com.sollenex.app

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestFavouritesFocusAfterDelay(requester: FocusRequester) {
  // Waits 40 ms so the requester can be attached before focus is requested.
  delay(40L)
  @Suppress("SwallowedException", "TooGenericExceptionCaught")
  try {
    requester.requestFocus()
  } catch (expected: Throwable) {
    // Any failure to move focus is ignored.
  }
}
