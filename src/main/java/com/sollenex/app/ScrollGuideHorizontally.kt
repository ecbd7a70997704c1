package com.sollenex.app

import androidx.compose.foundation.ScrollState
import kotlin.ranges.coerceIn

/**
 * Example: value 300, direction -1 gives -120, clamped to 0. Direction 2 moves two steps.
 */
internal suspend fun scrollGuideHorizontally(
    guideHorizontalScroll: ScrollState,
    horizontalDirection: Int
) {
    // Each step moves the guide by 420 px, clamped to the scrollable range.
    val targetPixels = (
        guideHorizontalScroll.value + horizontalDirection * 420
        ).coerceIn(0, guideHorizontalScroll.maxValue)
    guideHorizontalScroll.animateScrollTo(targetPixels)
}
