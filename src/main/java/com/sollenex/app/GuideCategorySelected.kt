package com.sollenex.app

import androidx.compose.runtime.MutableState

internal class GuideCategorySelected(
  private val onCategorySelected: Function1<String, Unit>,
  private val category: String,
  private val guideSearch: MutableState<String>,
  private val cursorGuideProgrammeKey: MutableState<String>,
  private val resetGuideToFirstChannel: MutableState<Boolean>,
) : Function0<Unit> {
  /**
   * Search, programme cursor and reset flag are cleared before the callback runs, so it sees the
   * reset state.
   */
  override operator fun invoke() {
    guideSearch.value = ""
    cursorGuideProgrammeKey.value = ""
    resetGuideToFirstChannel.value = true
    onCategorySelected(category)
  }
}
