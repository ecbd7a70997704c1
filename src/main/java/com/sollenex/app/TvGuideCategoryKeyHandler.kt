/*
 * Handles keys on a guide category item and reacts only to key releases. Up moves focus to the
 * search field, and Down moves it to the guide rows. Both return true to consume the event, while
 * other keys and all key-down events return false.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TvGuideCategoryKeyHandler(
  private val scope: LazyItemScope,
  private val guideSearchFocusRequester: FocusRequester,
  private val guideRowsFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {
  override operator fun invoke(keyEvent: KeyEvent): Boolean {
    if (keyEvent.type != KeyEventType.KeyUp) {
      return false
    }
    when (keyEvent.key) {
      Key.DirectionUp -> {
        // Any requestFocus failure is swallowed by runCatching, and the key still counts as
        // handled.
        kotlin.runCatching { guideSearchFocusRequester.requestFocus()  }
        return true
      }
      Key.DirectionDown -> {
        kotlin.runCatching { guideRowsFocusRequester.requestFocus()  }
        return true
      }
      else -> return false
    }
  }
}
