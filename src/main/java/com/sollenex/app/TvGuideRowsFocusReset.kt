/*
 * When invoked, clears the shared flag that says the guide rows have focus.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class TvGuideRowsFocusReset(private val guideRowsHaveFocus: MutableState<Boolean>) :
  Function0<Unit> {
  override operator fun invoke() {
    guideRowsHaveFocus.value = false
  }
}
