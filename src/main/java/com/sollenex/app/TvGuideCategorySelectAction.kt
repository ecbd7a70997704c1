/*
 * On selection, it clears the guide search text and programme cursor key and sets the
 * reset-to-first-channel flag. It then calls the callback, so these states are already updated
 * when the callback runs.
 */
package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class TvGuideCategorySelectAction(
  private val onCategorySelected: Function1<String, Unit>,
  private val category: String,
  private val guideSearchDelegate: MutableState<String>,
  private val cursorGuideProgrammeKeyDelegate: MutableState<String>,
  private val resetGuideToFirstChannelDelegate: MutableState<Boolean>,
) : Function0<Unit> {
  override operator fun invoke() {
    guideSearchDelegate.value = ""
    cursorGuideProgrammeKeyDelegate.value = ""
    resetGuideToFirstChannelDelegate.value = true
    onCategorySelected(category)
  }
}
