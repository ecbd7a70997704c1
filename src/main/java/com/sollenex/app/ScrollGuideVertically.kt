/*
 * Scrolls the guide list to a target row, marks it selected and picks the scroll style from the
 * direction sign. Once both the focused and the selected row equal the target, it clears the
 * vertical navigation direction.
 */
package com.sollenex.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun scrollGuideVertically(
  direction: Int,
  targetIndex: Int,
  guideListState: LazyListState,
  selectedGuideIndex: MutableState<Int>,
  focusedGuideRowIndex: MutableState<Int>,
  guideVerticalNavigationDirection: MutableState<Int>,
) {
  // A zero or negative direction animates straight to the target.
  if (direction <= 0) {
    guideListState.animateScrollToItem(targetIndex, 0)
    selectedGuideIndex.value = targetIndex
  } else {
    // Jump to the row above the target first, then animate the last step.
    val intermediate = (targetIndex - 1).coerceAtLeast(0)
    guideListState.scrollToItem(intermediate, 0)
    selectedGuideIndex.value = targetIndex
    // The selection is already updated while this one-frame (16 ms) pause runs.
    delay(16L)
    guideListState.animateScrollToItem(targetIndex, 0)
  }
  // If focus has not reached the target yet, the direction stays set.
  if (focusedGuideRowIndex.value == targetIndex && selectedGuideIndex.value == targetIndex) {
    guideVerticalNavigationDirection.value = 0
  }
}
