package com.sollenex.app

import androidx.compose.foundation.ScrollState

internal suspend fun scrollGuideHorizontally(guideHorizontalScroll: ScrollState, direction: Int) {
  // Moves 420 px per step, clamped to range: value 300, direction -1 gives 0.
  guideHorizontalScroll.animateScrollTo(
    (guideHorizontalScroll.value + direction * 420)
      .coerceIn(0, guideHorizontalScroll.maxValue)
  )
}
